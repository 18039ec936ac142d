/*
 * Stand-in for Twitter Kit's TwitterSession (com.twitter.sdk.android.core), replacing Twitter Kit
 * for Fabric: a signed-in user's token with the user's id and name.
 */
package com.twitter.sdk.android.core;

public class TwitterSession {
    private final TwitterAuthToken mAuthToken;
    private final long mUserId;
    private final String mUserName;

    public TwitterSession(TwitterAuthToken authToken, long userId, String userName) {
        mAuthToken = authToken;
        mUserId = userId;
        mUserName = userName;
    }

    public TwitterAuthToken getAuthToken() {
        return mAuthToken;
    }
}
