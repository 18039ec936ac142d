/*
 * Stand-in for Twitter Kit's Twitter (com.twitter.sdk.android), replacing Twitter Kit for Fabric:
 * holds the app's consumer config and the session manager.
 */
package com.twitter.sdk.android;

import com.twitter.sdk.android.core.SessionManager;
import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Kit;

public class Twitter extends Kit {
    private static final SessionManager sSessionManager = new SessionManager();

    private final TwitterAuthConfig mAuthConfig;

    public Twitter(TwitterAuthConfig authConfig) {
        mAuthConfig = authConfig;
    }

    public static SessionManager getSessionManager() {
        return sSessionManager;
    }

    public static void logOut() {
        sSessionManager.clearActiveSession();
    }
}
