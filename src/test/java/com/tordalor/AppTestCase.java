package com.tordalor;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.tordalor.datasources.SubscriptionDataSource;
import com.tordalor.managers.ChannelManager;

import org.junit.After;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The host's part for tests under Robolectric: each test gets a new application, while the
 * process-wide singletons that register on the bus live on, so they leave the bus after each test
 * as they would when the process ends.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    @After
    public void endProcess() {
        shadowOf(Looper.getMainLooper()).idle();
        try {
            ChannelManager.instance().shutdown();
        } catch (IllegalArgumentException notRegistered) {
            // already off the bus
        }
        try {
            SubscriptionDataSource.shutdown();
        } catch (IllegalArgumentException notRegistered) {
            // already off the bus
        }
    }
}
