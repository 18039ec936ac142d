/*
 * Reacts to the broadcast by logging and starting the DeletePushToken service, which removes the
 * stored push token from the API on its own worker thread.
 */
package com.tordalor.services;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

public class AppUpdateReceiver extends BroadcastReceiver {
	
	private static final String TAG = "AppUpdateReceiver";

	@Override
	public void onReceive(Context context, Intent intent) {
		
		Log.i(TAG, "Numerous App Updated!");
		Log.i(TAG, "Deleting push token from API");
		
		Intent register = new Intent(context, DeletePushToken.class);
		context.startService(register);
    }  

}
