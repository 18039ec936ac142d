/*
 * Facebook variant of SocialAuthSession, reporting the FACEBOOK service and fixed error texts. Its
 * startSession sends the stored access token through its own SocialAuth client, calling
 * facebookUserExists for CHECK and signInFacebook for every other action. If no token has been set
 * beforehand, it only logs and sends nothing.
 */
package com.tordalor.api.session;

import android.content.Context;
import android.util.Log;

import com.tordalor.api.clients.SocialAuth;

public class FacebookAuthSession extends SocialAuthSession {
  private static final String TAG = "FacebookAuthSession";

  private SocialAuth mApiClient;

  public FacebookAuthSession(Context context) {
    super(context);
    mApiClient = new SocialAuth(context);
  }

  @Override
  public SocialAuthSession.Service service() {
    return SocialAuthSession.Service.FACEBOOK;
  }

  @Override
  public String genericAuthErrorTitle() {
    return "There was a problem accessing your Facebook account.";
  }

  @Override
  public String genericAuthErrorMessage() {
    return "Make sure you\u2019re signed into Facebook and Numerous has access.";
  }

  @Override public void startSession() {
    Log.i(TAG, "startSession");

    if (getServiceAccessToken() != null) {
      if (currentActionType == ActionType.CHECK) {
        mApiClient.facebookUserExists(getServiceAccessToken());
      } else {
        // Only the token, the new user name and the link key are passed, not the action type, so
        // SIGN_IN, CREATE and LINK all make the same call here.
        mApiClient.signInFacebook(getServiceAccessToken(), theNewUserName, linkedAPIKey);
      }
    } else {
      Log.i(TAG, "ServiceAccessToken is null. Cannot continue");
    }
  }
}
