/*
 * Stand-in for Crashlytics (com.crashlytics.android), replacing the Crashlytics/Fabric crash
 * reporter: reports nothing, only logs that it was started.
 */
package com.crashlytics.android;

import android.content.Context;
import android.util.Log;

public class Crashlytics {
    private static final String TAG = "Crashlytics";

    public static void start(Context context) {
        Log.d(TAG, "start");
    }
}
