/*
 * Stand-in for the Facebook SDK's AccessToken (com.facebook), replacing the Facebook Android SDK:
 * the token string of a login.
 */
package com.facebook;

public class AccessToken {
    private final String mToken;

    public AccessToken(String token) {
        mToken = token;
    }

    public String getToken() {
        return mToken;
    }
}
