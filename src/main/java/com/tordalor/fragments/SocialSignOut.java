/*
 * Signs the user out of social logins as soon as the fragment is created. onCreate logs out of
 * Facebook and Twitter, clears the stored social settings, and then posts DidSocialSignOut on the
 * bus so subscribers learn that sign-out finished.
 */
package com.tordalor.fragments;

import android.os.Bundle;

import com.facebook.login.LoginManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.tordalor.Settings;
import com.tordalor.events.BusProvider;
import com.twitter.sdk.android.Twitter;

/**
 * Fragment for signing out multiple social authentications
 */
public class SocialSignOut extends BaseFragment {

	public static final String TAG = "SocialSignOut";
	private static final int RC_SIGN_OUT = 0;

	private GoogleApiClient mGoogleApiClient;

	/**
	 * Carries no data; receiving it is the signal that sign-out is done.
	 */
	public static class DidSocialSignOut {}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        signOutFacebook();
        signOutTwitter();
		signOutGooglePlus();
		Settings.removeSocials();
		// Posted last, after Settings.removeSocials, so subscribers see the stored socials already
		// cleared.
		BusProvider.getInstance().post(new DidSocialSignOut());
	}

	private void signOutFacebook() {
        LoginManager.getInstance().logOut();
	}

	private void signOutTwitter() {
        Twitter.logOut();
	}

	private void signOutGooglePlus() {
	}

}
