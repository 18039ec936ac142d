/*
 * Stand-in for the Facebook SDK's FacebookSdk (com.facebook), replacing the Facebook Android SDK:
 * no Facebook service is reached; this only records that the app initialised it.
 */
package com.facebook;

import android.content.Context;
import android.util.Log;

public final class FacebookSdk {
    private static final String TAG = "FacebookSdk";

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
        Log.d(TAG, "sdkInitialize");
    }

    public static void setIsDebugEnabled(boolean enabled) {
    }
}
