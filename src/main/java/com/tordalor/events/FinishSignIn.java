/*
 * Wraps a SignIn response in a plain holder with no error field.
 */
package com.tordalor.events;

import com.tordalor.api.responses.SignIn;

public class FinishSignIn {

    public SignIn response;

    public FinishSignIn(SignIn response) {
        this.response = response;
    }
}
