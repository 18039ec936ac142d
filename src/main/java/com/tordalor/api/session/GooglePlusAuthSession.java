/*
 * Google variant of SocialAuthSession, reporting the GOOGLE service and fixed error texts. Its
 * startSession sends the stored access token through its own SocialAuth client, calling
 * googlePlusUserExists for CHECK and signInGooglePlus for any other action. Without a token set
 * beforehand, it only logs and sends nothing.
 */
package com.tordalor.api.session;

import android.content.Context;
import android.util.Log;

import com.tordalor.api.clients.SocialAuth;

public class GooglePlusAuthSession extends SocialAuthSession {
  private static final String TAG = "GooglePlusAuthSession";

  private SocialAuth mApiClient;

  public GooglePlusAuthSession(Context context) {
    super(context);
    mApiClient = new SocialAuth(context);
  }

  @Override
  public SocialAuthSession.Service service() {
    return SocialAuthSession.Service.GOOGLE;
  }

  @Override
  public String genericAuthErrorTitle() {
    return "There was a problem accessing your Google account.";
  }

  @Override
  public String genericAuthErrorMessage() {
    return "Make sure your email and password are correct and try again.";
  }

  @Override public void startSession() {
    Log.i(TAG, "startSession");

    if (getServiceAccessToken() != null) {
      if (currentActionType == ActionType.CHECK) {
        mApiClient.googlePlusUserExists(getServiceAccessToken());
      } else {
        // The action type is forwarded, so SIGN_IN, CREATE, LINK and AVATAR_FETCH all share
        // signInGooglePlus and differ only in this argument, the user name and the key.
        mApiClient.signInGooglePlus(getServiceAccessToken(), theNewUserName, linkedAPIKey, currentActionType);
      }
    } else {
      Log.i(TAG, "ServiceAccessToken is null. Cannot continue");
    }
  }
}
