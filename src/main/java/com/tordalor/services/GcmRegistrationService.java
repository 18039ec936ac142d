package com.tordalor.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.tordalor.Settings;
import com.tordalor.util.TextUtil;

public class GcmRegistrationService extends IntentService {

	private static final String TAG = "GcmRegistrationService";
	
	// GOOGLE CLOUD MESSAGING ===
	private GoogleCloudMessaging gcm;
	// ==
	
	/**
	 * A constructor is required, and must call the super IntentService(String)
	 * constructor with a name for the worker thread.
	 */
	public GcmRegistrationService() {
		
		super(TAG);
	}

	/**
	 * The IntentService calls this method from the default worker thread with
	 * the intent that started the service. When this method returns, IntentService
	 * stops the service, as appropriate.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
		
		Log.i(TAG, "GcmRegistrationService: start");
		Log.i(TAG, "Settings push token present: " + !TextUtil.isBlank(Settings.getPushToken()));
		
		boolean shouldForceRefreshRegistrationId = false;
		
		
		// PART 1 - CREATE GCM GATEWAY
		gcm = GoogleCloudMessaging.getInstance(getBaseContext());
		
		
		// PART 2 - CHECK FOR FORCED REGISTATION
		Bundle extras = intent.getExtras();
		if ( extras != null ) {
			
			// A missing refresh extra means no forced refresh.
			shouldForceRefreshRegistrationId = extras.getBoolean("refresh", false);
		}
		
		// PART 3 - CHECK LOCAL STORE FOR PUSH TOKEN
		if ( TextUtil.isBlank(Settings.getPushToken()) ) {
			
			shouldForceRefreshRegistrationId = true;
		}
		
		
		if ( shouldForceRefreshRegistrationId ) {
		
			register();
		}
		
		else {
			
			Log.i(TAG, "No need to refresh");
		}
	}
	
	private void register() {
		
		try {
		
			Log.i(TAG, "Retrieving GCM token from Google");
			
			// register blocks on the network, which the IntentService worker thread allows.
			String registrationId = gcm.register("YOUR_GCM_SENDER_ID");
			
			// store registration id
			Settings.setPushToken(registrationId);
			
			// Set before starting RegisterGCMPushTokenWithNumerous, which sends the token only
			// while this flag is true.
			Settings.setNeedsToRegisterPushToken(true);
			
			Log.i(TAG, "GCM registrationId received: " + (registrationId != null));
			
			// send the registration ID to the Numerous API
			Intent registerService = new Intent(GcmRegistrationService.this, RegisterGCMPushTokenWithNumerous.class);
			startService(registerService);
		}

		catch (Exception e) {
			
			// On failure, the stored token and flag stay as they were and nothing retries here.
			Log.i(TAG, "Registration Error: " + e.getMessage());
		}
	}
}
