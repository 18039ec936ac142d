/*
 * Bus event for a token error; message may be null, and exception holds the
 * UserRecoverableAuthException that needs user action.
 */
package com.tordalor.google;

import com.google.android.gms.auth.UserRecoverableAuthException;

public class GooglePlusError {

    public String message;
    public UserRecoverableAuthException exception;

    public GooglePlusError(String message, UserRecoverableAuthException exception) {
        this.message = message;
        this.exception = exception;
    }
}
