/*
 * Sign-in result event pairing the response with the SocialAuthSession action type that led to it.
 */
package com.tordalor.events;

import com.tordalor.api.responses.SignIn;
import com.tordalor.api.session.SocialAuthSession;

public class DidSignIn {
    public SignIn response;
    /**
     * Lets subscribers tell apart the kinds of sign-in action that share this one event type.
     */
    public SocialAuthSession.ActionType actionType;

    public DidSignIn(SignIn response, SocialAuthSession.ActionType actionType) {
        this.response = response;
        this.actionType = actionType;
    }
}
