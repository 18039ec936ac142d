/*
 * Stand-in for Twitter Kit's session manager (com.twitter.sdk.android.core), replacing Twitter Kit
 * for Fabric: the one active session, if any.
 */
package com.twitter.sdk.android.core;

public class SessionManager {
    private TwitterSession mActiveSession;

    public TwitterSession getActiveSession() {
        return mActiveSession;
    }

    public void setActiveSession(TwitterSession session) {
        mActiveSession = session;
    }

    public void clearActiveSession() {
        mActiveSession = null;
    }
}
