package com.tordalor.messaging;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

import com.tordalor.services.GcmIntentService;

/**
 * Receives push messages and hands them to GcmIntentService, holding a wake lock until the service
 * calls completeWakefulIntent.
 */
public class ExternalReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName comp = new ComponentName(context, GcmIntentService.class);
        startWakefulService(context, intent.setComponent(comp));
        setResultCode(Activity.RESULT_OK);
    }
}
