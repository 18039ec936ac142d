/*
 * Returns the Picasso instance kept by the application object; a context whose application is not
 * NumerousApplication makes the cast throw ClassCastException.
 */
package com.tordalor.util;

import android.content.Context;

import com.tordalor.NumerousApplication;
import com.squareup.picasso.Picasso;

public class PicassoUtil {
    public static Picasso getAuthenticatedImageDownloader(Context context) {
        return ((NumerousApplication) context.getApplicationContext()).getPicasso();
    }
}
