/*
 * Wraps a Facebook sign-in response; it does not extend BaseEvent, so it has no error field.
 */
package com.tordalor.events;

import com.tordalor.api.responses.FacebookSignIn;

public class DidFacebookSignIn {
    public FacebookSignIn response;

    public DidFacebookSignIn(FacebookSignIn response) {
        this.response = response;
    }
}
