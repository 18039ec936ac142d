package com.tordalor.events;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;
import com.squareup.otto.ThreadEnforcer;

/**
 * Otto bus whose subscribers always run on the main thread. A post from the main thread is
 * delivered at once; a post from any other thread (services, AsyncTasks, callbacks) is handed to
 * the main looper and delivered there.
 */
public class NumerousBus extends Bus {

    private final Handler mMainThread = new Handler(Looper.getMainLooper());

    public NumerousBus(ThreadEnforcer enforcer) {
        super(enforcer);
    }

    @Override
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            mMainThread.post(new Runnable() {
                @Override
                public void run() {
                    NumerousBus.super.post(event);
                }
            });
        }
    }
}
