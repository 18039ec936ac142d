/*
 * Removes this device's push token from the API by sending the stored user ID and token through
 * the Device client. When no token is stored, no call is made.
 */
package com.tordalor.services;

import android.app.IntentService;
import android.content.Intent;

import com.tordalor.Settings;
import com.tordalor.api.clients.Device;

/**
 * DeletePushToken
 * 
 * Accepts:
 * Nothing. We just read the token from the app's disk.
 */
public class DeletePushToken extends IntentService {
    
	private static final String TAG = "DeletePushToken";

    public DeletePushToken() {
    	
    	super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        
        String token = Settings.getPushToken();
        if ( token != null ) {
        	
        	Device apiClient = new Device(this.getApplicationContext());
    		apiClient.delete(Settings.getUserId(), token);
        }
    }
}
