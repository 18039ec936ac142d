/*
 * Stand-in for Fabric (io.fabric.sdk.android), replacing the Fabric SDK: the kits need no start-up
 * here, so with() only logs which kits the app named.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private static final String TAG = "Fabric";

    public static void with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.d(TAG, "with " + kit.getClass().getSimpleName());
        }
    }
}
