package com.tordalor.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;

import java.io.IOException;

public class GetGoogleAccessToken extends IntentService {
    
	private static final String TAG = "GetGoogleAccessToken";

    public GetGoogleAccessToken() {

    	super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
    	
        GoogleApiClient mGoogleApiClient = new GoogleApiClient.Builder(getApplicationContext())
		        .addApi(Plus.API)
		        .addScope(Plus.SCOPE_PLUS_LOGIN)
		        .build();

		String webClientId = "YOUR_WEB_CLIENT_ID.apps.googleusercontent.com";
        String SCOPE = "https://www.googleapis.com/auth/plus.login";
		 
        // These activity types are passed to getToken along with the audience built below.
        Bundle appActivities = new Bundle();
        appActivities.putString(
                GoogleAuthUtil.KEY_REQUEST_VISIBLE_ACTIVITIES,
                "<APP-ACTIVITY1> <APP-ACTIVITY2>"); // Space-separated list of
                                                    // valid App Activity Types.

        String audience = String.format("oauth2:server:client_id:%s:api_scope:%s", webClientId, SCOPE);

        // getToken blocks on the network, so it runs in onHandleIntent off the main thread.
        try {
        	
	        String authToken = GoogleAuthUtil.getToken( getApplicationContext(),
	                "user@mail.example",    // Email address of user whose token is
	                                        // requested.
	                audience,   
	                appActivities );
	        
	        // Only whether a token came back is logged, never the token itself.
	        Log.i(TAG, "GOT CODE: " + (authToken != null));
        }
        
        catch (IOException transientEx) {
            // Transient error encountered. This could be caused by a network failure
            // or a temporary inability to connect to Google Play Services.
        	Log.i(TAG, "IOException: " + transientEx.getMessage());
        }
        
        catch (UserRecoverableAuthException e) {

        	// The recoverable exception's consent Intent is started in a task of its own, as a
        	// service has none, so the user is prompted.
        	Log.i(TAG, "UserRecoverableAuthException: " + e.getMessage());
        	startActivity(e.getIntent().addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
        
        catch (GoogleAuthException authEx) {
        	Log.i(TAG, "GoogleAuthException: " + authEx.getMessage());
        }
        
        catch (Exception e) {
            // Any other exception is rethrown unchecked and ends the worker call with a crash.
            throw new RuntimeException(e);
        }
    }
}
