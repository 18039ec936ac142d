/*
 * Wraps a Twitter sign-in response; it has no error field, as it does not extend BaseEvent.
 */
package com.tordalor.events;

import com.tordalor.api.responses.TwitterSignIn;

public class DidTwitterSignIn {
    public TwitterSignIn response;

    public DidTwitterSignIn(TwitterSignIn response) {
        this.response = response;
    }
}
