/*
 * Stand-in for Google Play services' GoogleAuthUtil (com.google.android.gms.auth), replacing
 * play-services-auth. Google sign-in is not rebuilt: getToken hands back a new token made for that
 * account and scope (or sNextToken, when a test has set it).
 */
package com.google.android.gms.auth;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;
import java.util.UUID;

public final class GoogleAuthUtil {
    private static final String TAG = "GoogleAuthUtil";

    public static final String KEY_REQUEST_VISIBLE_ACTIVITIES = "request_visible_actions";

    /** The token the next getToken hands out instead of a new one; used once. */
    public static String sNextToken;

    private GoogleAuthUtil() {
    }

    public static String getToken(Context context, String accountName, String scope)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        return getToken(context, accountName, scope, null);
    }

    public static String getToken(Context context, String accountName, String scope, Bundle extras)
            throws IOException, UserRecoverableAuthException, GoogleAuthException {
        Log.i(TAG, "token for " + accountName + " with scope " + scope);
        String token = (sNextToken != null) ? sNextToken : "g-" + UUID.randomUUID();
        sNextToken = null;
        return token;
    }
}
