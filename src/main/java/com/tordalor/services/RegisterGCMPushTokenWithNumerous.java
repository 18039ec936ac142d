/*
 * Sends the stored push token and user ID to the API through the Device client. This happens only
 * while Settings reports that registration is needed and a token exists; GcmRegistrationService
 * sets that flag and starts this service after storing a new token.
 */
package com.tordalor.services;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.tordalor.Settings;
import com.tordalor.api.clients.Device;

public class RegisterGCMPushTokenWithNumerous extends IntentService {

	private static final String TAG = "RegisterPushToken";

    public RegisterGCMPushTokenWithNumerous() {
    	
    	// The worker thread is named with the full class name, while log lines use the shorter
    	// TAG.
    	super("RegisterGCMPushTokenWithNumerous");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    	
    	/*
         * Submit the push token to the Numerous API.
         * 
         * This is a background service task. It can block.
         */
        if ( Settings.needsToRegisterPushToken() ) {
     
        	String token = Settings.getPushToken();
        	if ( token != null ) {
        	
		        Log.i(TAG, "Submitting push token to Numerous");
		        
		        Device deviceApi = new Device(this.getApplicationContext());
		        
		        deviceApi.register(Settings.getUserId(), token);
        	}
        }
    }
}
