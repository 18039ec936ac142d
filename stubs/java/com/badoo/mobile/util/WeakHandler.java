/*
 * Stand-in for badoo's WeakHandler (com.badoo.mobile.util), replacing the android-weak-handler
 * library: passes posts and removals to an android.os.Handler on the creating thread's looper.
 */
package com.badoo.mobile.util;

import android.os.Handler;

public class WeakHandler {
    private final Handler mHandler = new Handler();

    public boolean post(Runnable r) {
        return mHandler.post(r);
    }

    public boolean postDelayed(Runnable r, long delayMillis) {
        return mHandler.postDelayed(r, delayMillis);
    }

    public void removeCallbacks(Runnable r) {
        mHandler.removeCallbacks(r);
    }
}
