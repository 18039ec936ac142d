/*
 * Turns Facebook, Twitter and Google Plus sign-in into one flow that ends with a
 * ServiceAccessToken handed to the Callbacks given to setCallbacks. Sign-in requests arrive as
 * Otto bus events, and each subscriber starts its SDK's flow: LoginManager for Facebook, a click
 * on a login button built in code for Twitter, and a GoogleApiClient connect for Google. Activity
 * results go to the Facebook and Twitter SDKs, whose callbacks build the token. The Google path
 * runs connect, an optional resolution, then reconnect; onConnected launches a task with the
 * account and scope, and the token comes back as a GooglePlusToken event. onCreate must run before
 * any request event, because the request subscribers rely on the clients and callbacks it sets up.
 */
package com.tordalor.fragments;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.IntentSender;
import android.os.Bundle;
import android.util.Log;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.GooglePlayServicesAvailabilityException;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.plus.Plus;
import com.tordalor.api.session.SocialAuthSession.ServiceAccessToken;
import com.tordalor.google.AbstractGetNameTask;
import com.tordalor.google.GetNameInForeground;
import com.tordalor.google.GooglePlusError;
import com.tordalor.google.GooglePlusToken;
import com.tordalor.util.AlertUtil;
import com.squareup.otto.Subscribe;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterException;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.core.identity.TwitterAuthClient;
import com.twitter.sdk.android.core.identity.TwitterLoginButton;

import java.util.Arrays;
import java.util.List;

/**
 * A fragment that owns the SDK clients and receives Google connection events itself, because it
 * registers itself as both listeners when the GoogleApiClient is built.
 */
public class SocialiteAuthentication extends BaseFragment implements
         GoogleApiClient.ConnectionCallbacks,
         GoogleApiClient.OnConnectionFailedListener {

   /**
    * Gets activity results in onActivityResult and passes them on to mFacebookAuthCallback, which
    * initFacebook registers with LoginManager.
    */
   private CallbackManager mFacebookCallbackManager;
   private FacebookCallback<LoginResult> mFacebookAuthCallback;

   private Callback<TwitterSession> mTwitterAuthCallback;
   /**
    * Built in code and, in this class, never added to a layout; it is used only to run its click
    * login flow and to take activity results.
    */
   private TwitterLoginButton mFakeTwitterLoginButton;
   private TwitterAuthClient mTwitterAuthClient;

   private GoogleApiClient mGoogleApiClient;
   /**
    * Static, so it is shared by every instance; onCreate sets it, and it is the scope passed to
    * the token task, not the scope the client connects with.
    */
   private static String SCOPE;
   private String mGooglePlusAccessToken;
   private String mGoogleAccountEmail;

   /**
    * Stays null until setCallbacks is called; each success path checks for null and only logs when
    * no receiver is set.
    */
   private Callbacks mCallbacks;

   public static final String TAG = "SocialiteAuth";

   private static final int REQUEST_CODE_PICK_ACCOUNT = 1000;

   private static final int REQUEST_CODE_RECOVER_FROM_AUTH_ERROR = 1001;

   /**
    * Used as the request code for both the Play services error dialog and the recovery intent in
    * handleException, so results from either come back under this one code.
    */
   private static final int REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR = 1002;
   public static final int AUTH_CODE_REQUEST_CODE = 2000;

   /**
    * Set only by an explicit Google request; only while it is true does onConnectionFailed start a
    * resolution, so a failed reconnect after a cancel shows nothing.
    */
   private boolean mGoogleSignInClicked;
   /**
    * Stops a second resolution from starting while one is already on screen.
    */
   private boolean mIntentInProgress;
   /**
    * Request code for the connection resolution; onActivityResult matches on it to resume the
    * Google sign-in.
    */
   private static final int RC_SIGN_IN = 0;

   private static final String BASE_GOOGLE_SCOPE = "oauth2:https://www.googleapis.com/auth/plus.me";

   /**
    * Empty event types: the class alone picks which subscriber runs.
    */
   public static class TwitterAuthRequest {}
   public static class FacebookAuthRequest {}
   public static class GoogleAuthRequest {}

   /**
    * Each method gets the token for one service: Facebook fills only token, Twitter fills token
    * and secret, Google fills only token.
    */
   public interface Callbacks {
      void onTwitterAuthenticated(ServiceAccessToken token);
      void onFacebookAuthenticated(ServiceAccessToken token);
      void onGoogleAuthenticated(ServiceAccessToken token);
   }

   @Override
   public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);

      // The init methods call getActivity(), so they depend on the fragment already being
      // attached, which is the case by onCreate.
      initFacebook();
      initTwitter();
      initGooglePlus();

      // The pattern has no format specifiers, so SCOPE ends up equal to BASE_GOOGLE_SCOPE.
      SCOPE = String.format(BASE_GOOGLE_SCOPE);
   }

   @Override
   public void onStop(){
      super.onStop();
      
      // Drops the connection on every stop; the next Google request connects again from
      // onGoogleAuthRequest.
      if(mGoogleApiClient != null) {
         mGoogleApiClient.disconnect();
      }
   }


   @Override
   public void onActivityResult(int requestCode, int resultCode, Intent data) {
      super.onActivityResult(requestCode, resultCode, data);

      // Every result goes to both SDKs, and each one uses the request code to decide whether the
      // result is its own.
      if (mFacebookCallbackManager != null) {
         Log.i(TAG, "Forwarding to mFacebookCallbackManager");
         mFacebookCallbackManager.onActivityResult(requestCode, resultCode, data);
      }
      if (mFakeTwitterLoginButton != null) {
         Log.i(TAG, "Forwarding to mFakeTwitterLoginButton");
         mFakeTwitterLoginButton.onActivityResult(requestCode, resultCode, data);
      }

      // Example: the user backs out of the resolution, so the click flag clears, reconnect fails
      // again, and onConnectionFailed returns without showing anything. If the result is OK,
      // reconnect should instead lead to onConnected.
      if (requestCode == RC_SIGN_IN) {
         if (resultCode != Activity.RESULT_OK) {
            mGoogleSignInClicked = false;
         }

         mIntentInProgress = false;

         if (!mGoogleApiClient.isConnected()) {
            mGoogleApiClient.reconnect();
         }
      }
   }

   public void setCallbacks(Callbacks callbacks) {
      mCallbacks = callbacks;
   }

   @Override
   public void onConnected(Bundle bundle) {
      // Clearing the flag ends this sign-in attempt, so a later failure does not reopen a
      // resolution without a new request.
      mGoogleSignInClicked = false;

      Log.i(TAG, "GooglePlus success!");

      mGoogleAccountEmail = Plus.AccountApi.getAccountName(mGoogleApiClient);

      Log.i(TAG, "Google Account Email = " + mGoogleAccountEmail);

      // The account name and the OAuth scope drive the token task; its outcome is handled by the
      // GooglePlusToken and GooglePlusError subscribers below.
      getTask(this, mGoogleAccountEmail, SCOPE).execute();
   }

   @Override
   public void onConnectionSuspended(int i) {

   }

   @Override
   public void onConnectionFailed(ConnectionResult connectionResult) {

      // A resolution starts only when the user asked to sign in and none is already showing; if
      // there is no resolution, the failure is silently ignored.
      if(!mIntentInProgress && mGoogleSignInClicked) {
         if(connectionResult.hasResolution()) {
            try {
               // The flag is set only after the launch succeeds; if the launch throws, the catch
               // clears it and tries to connect again.
               connectionResult.startResolutionForResult(getActivity(), RC_SIGN_IN);
               mIntentInProgress = true;
            }
            catch (IntentSender.SendIntentException e) {
               mIntentInProgress = false;
               mGoogleApiClient.connect();
            }
         }
      }
   }

   private void initFacebook() {

      mFacebookCallbackManager = CallbackManager.Factory.create();
      mFacebookAuthCallback = new FacebookCallback<LoginResult>() {

         @Override
         public void onSuccess(LoginResult loginResult) {
            Log.i(TAG, "Facebook login success!");

            ServiceAccessToken fbToken = new ServiceAccessToken();
            // Only the access token string is copied; secret stays unset for Facebook.
            fbToken.token = loginResult.getAccessToken().getToken();

            if(mCallbacks != null) {
               mCallbacks.onFacebookAuthenticated(fbToken);
            }
            else {
               Log.i(TAG, "Callback is NULL!!!");
            }
         }

         @Override
         public void onCancel() {
            Log.i(TAG, "Facebook login cancelled");
         }

         @Override
         public void onError(FacebookException exception) {
            Log.i(TAG, "Facebook login error: " + exception.getMessage());

            // Errors are shown to the user in a modal; cancellations are only logged.
            AlertUtil.createModalAlert(getActivity(), "Facebook Error",
                  exception.getMessage()).show();
         }
      };

      LoginManager.getInstance().registerCallback(mFacebookCallbackManager, mFacebookAuthCallback);
   }

   private void initTwitter() {

      mTwitterAuthCallback = new Callback<TwitterSession>() {

         @Override
         public void success(Result<TwitterSession> result) {
            Log.i(TAG, "Twitter login success!");

            // Twitter uses OAuth 1.0a, so both the token and the secret are passed on.
            String token = result.data.getAuthToken().token;
            String secret = result.data.getAuthToken().secret;

            ServiceAccessToken twitterToken = new ServiceAccessToken();
            twitterToken.token = token;
            twitterToken.secret = secret;

            if(mCallbacks != null) {
               mCallbacks.onTwitterAuthenticated(twitterToken);
            }
            else {
               Log.i(TAG, "Callback is NULL!!!");
            }
         }

         @Override
         public void failure(TwitterException exception) {

            Log.i(TAG, "Twitter login error: " + exception.getMessage());
            AlertUtil.createModalAlert(getActivity(), "Twitter Error", exception.getMessage()).show();
         }
      };

      mFakeTwitterLoginButton = new TwitterLoginButton(getActivity());
      // Attaching the callback here means performClick in onTwitterAuthRequest reports through
      // mTwitterAuthCallback.
      mFakeTwitterLoginButton.setCallback(mTwitterAuthCallback);
   }

   private void initGooglePlus() {

      // Built on the application context with this fragment as both listeners; it does not connect
      // until a GoogleAuthRequest arrives.
      mGoogleApiClient = new GoogleApiClient
            .Builder(getActivity().getApplicationContext())
            .addConnectionCallbacks(this)
            .addOnConnectionFailedListener(this)
            .addApi(Plus.API)
            .addScope(Plus.SCOPE_PLUS_LOGIN)
            .build();
   }

   @Subscribe
   public void onTwitterAuthRequest(TwitterAuthRequest event) {
      Log.i(TAG, "onTwitterAuthRequest");

      // Runs the button's own click handler, which starts the Twitter login without the button
      // being visible.
      mFakeTwitterLoginButton.performClick();
   }

   @Subscribe
   public void onFacebookAuthRequest(FacebookAuthRequest event) {
      Log.i(TAG, "onFacebookAuthRequest");

      List<String> permissions = Arrays.asList("email", "user_about_me");
      // Passing the fragment makes the login result come back through this fragment's
      // onActivityResult, where it reaches mFacebookCallbackManager.
      LoginManager.getInstance().logInWithReadPermissions(this, permissions);
   }

   @Subscribe
   public void onGoogleAuthRequest(GoogleAuthRequest event) {
      Log.i(TAG, "onGoogleAuthRequest");
      // The flag must be set before connect so that a failure during this connect is allowed to
      // start a resolution.
      mGoogleSignInClicked = true;

      mGoogleApiClient.connect();
   }

   @Subscribe
   public void onGooglePlusToken(GooglePlusToken event) {
      Log.i(TAG, "onGooglePlusToken");
      mGooglePlusAccessToken = event.token;

      ServiceAccessToken googlePlusToken = new ServiceAccessToken();
      googlePlusToken.token = mGooglePlusAccessToken;

      if(mCallbacks != null) {
         mCallbacks.onGoogleAuthenticated(googlePlusToken);
      }
      else {
         Log.i(TAG, "Callback is NULL!!!");
      }
   }

   @Subscribe
   public void onGooglePlusError(GooglePlusError event) {
      Log.i(TAG, "onGooglePlusError");

      // Exception and message are checked separately, so an event can both trigger recovery and be
      // logged.
      if (event.exception != null) {
         handleException(event.exception);
      }
      if (event.message != null) {
         displayToast(event.message);
      }
   }

   /**
    * The fragment argument is not used; the task gets the activity, the account name and the
    * scope.
    */
   private AbstractGetNameTask getTask(SocialiteAuthentication fragment, String email, String scope) {
      return new GetNameInForeground(getActivity(), email, scope);
   }

   /**
    * Despite its name, this only writes the message to the log.
    */
   public void displayToast(String message) {
      Log.i(TAG, "MESSAGE: " + message);
   }

   public void handleException(final Exception e) {
      // Runs on the UI thread, because showing a dialog and starting an activity must happen there
      // whatever thread delivered the error.
      getActivity().runOnUiThread(new Runnable() {
         @Override
         public void run() {
            if (e instanceof GooglePlayServicesAvailabilityException) {
               // The Google Play services APK is old, disabled, or not present.
               // Show a dialog created by Google Play services that allows
               // the user to update the APK
               int statusCode = ((GooglePlayServicesAvailabilityException)e)
                     .getConnectionStatusCode();
               Dialog dialog = GooglePlayServicesUtil.getErrorDialog(statusCode,
                     getActivity(),
                     REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
               dialog.show();
            } else if (e instanceof UserRecoverableAuthException) {
               // Unable to authenticate, such as when the user has not yet granted
               // the app access to the account, but the user can fix this.
               // Forward the user to an activity in Google Play services.
               Intent intent = ((UserRecoverableAuthException)e).getIntent();
               startActivityForResult(intent,
                     REQUEST_CODE_RECOVER_FROM_PLAY_SERVICES_ERROR);
            }
            else {
               // Any other exception is only logged, and the sign-in ends with no callback.
               Log.i(TAG, "Google Plus Error: " + e.getMessage());
            }
         }
      });
   }
}
