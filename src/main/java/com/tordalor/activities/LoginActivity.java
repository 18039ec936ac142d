package com.tordalor.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import com.tordalor.Constants;
import com.tordalor.NumerousApplication;
import com.tordalor.R;
import com.tordalor.Settings;
import com.tordalor.api.clients.SocialAuth;
import com.tordalor.api.session.FacebookAuthSession;
import com.tordalor.api.session.GooglePlusAuthSession;
import com.tordalor.api.session.SocialAuthSession;
import com.tordalor.api.session.SocialAuthSession.ServiceAccessToken;
import com.tordalor.api.session.TwitterAuthSession;
import com.tordalor.events.BusProvider;
import com.tordalor.events.DidFailUserExists;
import com.tordalor.events.DidSignIn;
import com.tordalor.events.DidUserExists;
import com.tordalor.events.DidValidateUserName;
import com.tordalor.fragments.SocialiteAuthentication;
import com.tordalor.util.AlertUtil;
import com.squareup.otto.Subscribe;

/**
 * The launcher. A signed-in user goes straight on to the dashboard, taking along any nmrs:// link
 * the app was opened with. Otherwise the user signs in with Facebook, Twitter or Google+ through
 * the headless SocialiteAuthentication fragment. With the service's token an existing account
 * signs in; a new one first picks a user name, which is checked before the account is created.
 */
public class LoginActivity extends BaseActionBarActivity implements SocialiteAuthentication.Callbacks {

    private static final String TAG = "LoginActivity";

    private SocialiteAuthentication mAuthFragment;
    private SocialAuthSession mSession;
    private SocialAuth mSocialAuthClient;

    private View mSignInButtons;
    private View mUserNameContainer;
    private EditText mUserName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (Settings.isUserSignedIn()) {
            goToDashboard();
            return;
        }

        setContentView(R.layout.activity_login);
        mSignInButtons = findViewById(R.id.sign_in_buttons);
        mUserNameContainer = findViewById(R.id.user_name_container);
        mUserName = (EditText) findViewById(R.id.user_name);

        mSocialAuthClient = new SocialAuth(getApplicationContext());

        // The fragment survives recreation in the fragment manager; only its callback is set anew.
        FragmentManager fm = getSupportFragmentManager();
        mAuthFragment = (SocialiteAuthentication) fm.findFragmentByTag(SocialiteAuthentication.TAG);
        if (mAuthFragment == null) {
            mAuthFragment = new SocialiteAuthentication();
            fm.beginTransaction().add(mAuthFragment, SocialiteAuthentication.TAG).commit();
        }
        mAuthFragment.setCallbacks(this);

        // The fragment starts each service's sign-in when it sees the request on the bus.
        findViewById(R.id.facebook_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BusProvider.getInstance().post(new SocialiteAuthentication.FacebookAuthRequest());
            }
        });
        findViewById(R.id.twitter_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BusProvider.getInstance().post(new SocialiteAuthentication.TwitterAuthRequest());
            }
        });
        findViewById(R.id.google_sign_in).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BusProvider.getInstance().post(new SocialiteAuthentication.GoogleAuthRequest());
            }
        });
        findViewById(R.id.create_account).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateUserName();
            }
        });
    }

    /**
     * Twitter's login and Google's resolution screen report to the activity, not the fragment, so
     * every result is passed on to it.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (mAuthFragment != null) {
            mAuthFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    // SocialiteAuthentication.Callbacks

    @Override
    public void onFacebookAuthenticated(ServiceAccessToken token) {
        startSession(new FacebookAuthSession(getApplicationContext()), token);
    }

    @Override
    public void onTwitterAuthenticated(ServiceAccessToken token) {
        startSession(new TwitterAuthSession(getApplicationContext()), token);
    }

    @Override
    public void onGoogleAuthenticated(ServiceAccessToken token) {
        startSession(new GooglePlusAuthSession(getApplicationContext()), token);
    }

    /**
     * Asks the server whether an account exists for the service's token.
     */
    private void startSession(SocialAuthSession session, ServiceAccessToken token) {
        mSession = session;
        mSession.setServiceAccessToken(token);
        startProgressSpinner("Signing In", "Please wait ...");
        mSession.checkUserExists();
    }

    private void validateUserName() {
        // The server judges every name, an empty one too.
        startProgressSpinner("Checking User Name", "Please wait ...");
        mSocialAuthClient.validateUserName(mUserName.getText().toString().trim());
    }

    private void goToDashboard() {
        Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);

        // A link such as nmrs://metric/ID is followed by the dashboard once it is up.
        Uri link = getIntent().getData();
        if (link != null) {
            intent.putExtra("subsequentActionUri", link.toString());
        }

        startActivity(intent);
        finish();
    }

    // Events

    @Subscribe
    public void onDidUserExists(DidUserExists event) {
        Log.i(TAG, "onDidUserExists");
        if (mSession == null) {
            return;
        }

        if (event.response != null && event.response.exists) {
            mSession.signIn();
        } else {
            // A new account: the user picks a user name first.
            stopProgressSpinner();
            mSignInButtons.setVisibility(View.GONE);
            mUserNameContainer.setVisibility(View.VISIBLE);
        }
    }

    @Subscribe
    public void onDidFailUserExists(DidFailUserExists event) {
        Log.i(TAG, "onDidFailUserExists: " + event.kind);
        stopProgressSpinner();

        if (mSession != null) {
            AlertUtil.createModalAlert(this, mSession.genericAuthErrorTitle(),
                    mSession.genericAuthErrorMessage()).show();
        }
    }

    @Subscribe
    public void onDidValidateUserName(DidValidateUserName event) {
        Log.i(TAG, "onDidValidateUserName");

        if (event.response == null) {
            stopProgressSpinner();
            String message = event.error != null ? event.error : "Please try again.";
            AlertUtil.createModalAlert(this, "Unable to check the user name", message).show();
        } else if (!event.response.valid) {
            stopProgressSpinner();
            AlertUtil.createModalAlert(this, "Invalid User Name",
                    "Please choose another user name.").show();
        } else if (!event.response.available) {
            stopProgressSpinner();
            AlertUtil.createModalAlert(this, "User Name Taken",
                    "That user name is already taken. Please choose another.").show();
        } else if (mSession != null) {
            startProgressSpinner("Creating Account", "Please wait ...");
            mSession.theNewUserName = mUserName.getText().toString().trim();
            mSession.createUserWithUserName();
        }
    }

    /**
     * Stores the signed-in user, its API key and the linked service with its token, then goes on
     * to the dashboard.
     */
    @Subscribe
    public void onDidSignIn(DidSignIn event) {
        Log.i(TAG, "onDidSignIn: " + event.actionType);
        stopProgressSpinner();

        if (event.response == null || event.response.user == null || mSession == null) {
            AlertUtil.createModalAlert(this, "Sign In Failed", "Please try again.").show();
            return;
        }

        Settings.setUserFromSignIn(event.response);

        ServiceAccessToken token = mSession.getServiceAccessToken();
        switch (mSession.service()) {
            case FACEBOOK:
                Settings.addLinkedSocialAccount(Constants.FACEBOOK);
                Settings.setFacebookAuth(token.token);
                break;
            case TWITTER:
                Settings.addLinkedSocialAccount(Constants.TWITTER);
                Settings.setTwitterAuth(token.token, token.secret);
                break;
            case GOOGLE:
                Settings.addLinkedSocialAccount(Constants.GOOGLE);
                break;
        }

        ((NumerousApplication) getApplication()).onPostAuthentication();

        goToDashboard();
    }
}
