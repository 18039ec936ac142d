/*
 * Stand-in for Flurry Analytics' FlurryAgent (com.flurry.android), replacing the Flurry SDK:
 * sends nothing anywhere, only writes the app's events to the Android log.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public final class FlurryAgent {
    private static final String TAG = "FlurryAgent";

    private FlurryAgent() {
    }

    public static void setLogEnabled(boolean enabled) {
        Log.d(TAG, "setLogEnabled: " + enabled);
    }

    public static void setCaptureUncaughtExceptions(boolean capture) {
        Log.d(TAG, "setCaptureUncaughtExceptions: " + capture);
    }

    public static void init(Context context, String apiKey) {
        Log.d(TAG, "init");
    }

    public static void logEvent(String eventName) {
        Log.i(TAG, "event: " + eventName);
    }
}
