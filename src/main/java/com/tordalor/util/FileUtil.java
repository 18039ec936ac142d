/*
 * Finds or creates an images folder under the app's external cache directory and returns it, or
 * returns null when the folder can't be made.
 */
package com.tordalor.util;

import android.content.Context;
import android.util.Log;

import java.io.File;

public class FileUtil {

    private static final String TAG = "FileUtil";

    public static File imageStorageDir( Context context ) {

        File fullPath = new File( context.getExternalCacheDir(), "images" );
        Log.i( TAG, "imageStorageDir: " + fullPath.getAbsolutePath() );
        // mkdirs returns false when the folder already exists, so isDirectory separates that case
        // from a real failure.
        if ( !fullPath.mkdirs() ) {
            if ( !fullPath.isDirectory() ) {
                Log.i( TAG, String.format( "imageStorageDir: unable to create image storage path: %s", fullPath.getAbsolutePath() ) );
                fullPath = null;
            }
        }
        return fullPath;
    }
}
