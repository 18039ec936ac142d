/*
 * Stand-in for the Facebook SDK's FacebookException (com.facebook), replacing the Facebook Android
 * SDK.
 */
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
