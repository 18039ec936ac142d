/*
 * Stand-in for Twitter Kit's TwitterLoginButton (com.twitter.sdk.android.core.identity), replacing
 * Twitter Kit for Fabric. Twitter sign-in is not rebuilt: a click signs in at once, makes a new
 * token and secret for that login (or sNextToken, when a test has set it), sets the session active
 * and hands it to the callback.
 */
package com.twitter.sdk.android.core.identity;

import android.content.Context;
import android.content.Intent;
import android.widget.Button;

import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.Callback;
import com.twitter.sdk.android.core.Result;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterSession;

import java.util.UUID;

public class TwitterLoginButton extends Button {
    /** The token the next login hands out instead of a new one; used once. */
    public static String sNextToken;

    private Callback<TwitterSession> mCallback;

    public TwitterLoginButton(Context context) {
        super(context);
    }

    public void setCallback(Callback<TwitterSession> callback) {
        mCallback = callback;
    }

    @Override
    public boolean performClick() {
        boolean handled = super.performClick();
        String tokenString = (sNextToken != null) ? sNextToken : "tw-" + UUID.randomUUID();
        sNextToken = null;
        TwitterAuthToken token = new TwitterAuthToken(tokenString, UUID.randomUUID().toString());
        TwitterSession session = new TwitterSession(token, -1L, "");
        Twitter.getSessionManager().setActiveSession(session);
        if (mCallback != null) {
            mCallback.success(new Result<TwitterSession>(session));
        }
        return handled;
    }

    /** Sign-in finishes inside performClick, so no activity result belongs to it. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
