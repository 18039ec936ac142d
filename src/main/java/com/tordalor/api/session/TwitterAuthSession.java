/*
 * Twitter variant of SocialAuthSession, reporting the TWITTER service and fixed error texts. Its
 * startSession sends the stored access token through its own SocialAuth client, calling
 * twitterUserExists for CHECK and signInTwitter for any other action. Without a token set
 * beforehand, it only logs and sends nothing.
 */
package com.tordalor.api.session;

import android.content.Context;
import android.util.Log;

import com.tordalor.api.clients.SocialAuth;

public class TwitterAuthSession extends SocialAuthSession {
  private static final String TAG = "TwitterAuthSession";

  private SocialAuth mApiClient;

  public TwitterAuthSession(Context context) {
    super(context);
    mApiClient = new SocialAuth(context);
  }

  @Override
  public Service service() {
    return SocialAuthSession.Service.TWITTER;
  }

  @Override
  public String genericAuthErrorTitle() {
    return "There was a problem accessing your Twitter account.";
  }

  @Override
  public String genericAuthErrorMessage() {
    return "Make sure you\u2019re signed into Twitter and Numerous has access.";
  }

  @Override public void startSession() {
    Log.i(TAG, "startSession");

    if (getServiceAccessToken() != null) {
      if (currentActionType == SocialAuthSession.ActionType.CHECK) {
        mApiClient.twitterUserExists(getServiceAccessToken());
      } else {
        // The action type is forwarded, so SIGN_IN, CREATE, LINK and AVATAR_FETCH all share
        // signInTwitter and differ only in this argument, the user name and the key.
        mApiClient.signInTwitter(getServiceAccessToken(), theNewUserName, linkedAPIKey, currentActionType);
      }
    } else {
      Log.i(TAG, "ServiceAccessToken is null. Cannot continue");
    }
  }
}
