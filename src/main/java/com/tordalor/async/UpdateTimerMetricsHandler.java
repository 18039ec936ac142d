/*
 * Handler subclass whose handleMessage only defers to Handler's default behavior.
 */
package com.tordalor.async;

import android.os.Handler;
import android.os.Message;

public class UpdateTimerMetricsHandler extends Handler {

    @Override
    public void handleMessage(Message msg) {
        super.handleMessage(msg);
    }

}
