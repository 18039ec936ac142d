/*
 * Stand-in for the Facebook SDK's LoginManager (com.facebook.login), replacing the Facebook
 * Android SDK. Facebook sign-in is not rebuilt: a login succeeds at once and hands the registered
 * callback a new token made for that login (or sNextToken, when a test has set it).
 */
package com.facebook.login;

import android.support.v4.app.Fragment;
import android.util.Log;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;
import java.util.UUID;

public class LoginManager {
    private static final String TAG = "LoginManager";
    private static LoginManager sInstance;

    /** The token the next login hands out instead of a new one; used once. */
    public static String sNextToken;

    private FacebookCallback<LoginResult> mCallback;

    private LoginManager() {
    }

    public static synchronized LoginManager getInstance() {
        if (sInstance == null) {
            sInstance = new LoginManager();
        }
        return sInstance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        mCallback = callback;
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        Log.i(TAG, "login with read permissions " + permissions);
        String token = (sNextToken != null) ? sNextToken : "fb-" + UUID.randomUUID();
        sNextToken = null;
        if (mCallback != null) {
            mCallback.onSuccess(new LoginResult(new AccessToken(token)));
        }
    }

    public void logOut() {
        Log.i(TAG, "logOut");
    }
}
