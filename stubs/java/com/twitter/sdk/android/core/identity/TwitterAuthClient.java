/*
 * Stand-in for Twitter Kit's TwitterAuthClient (com.twitter.sdk.android.core.identity), replacing
 * Twitter Kit for Fabric. The app only declares a field of this type; it never makes one.
 */
package com.twitter.sdk.android.core.identity;

public class TwitterAuthClient {
}
