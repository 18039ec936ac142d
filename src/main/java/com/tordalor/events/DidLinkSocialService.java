/*
 * Event naming the social service just linked, as a SocialAuthSession.Service value.
 */
package com.tordalor.events;

import com.tordalor.api.session.SocialAuthSession;

public class DidLinkSocialService {
    public SocialAuthSession.Service service;

    public DidLinkSocialService(SocialAuthSession.Service service) {
        this.service = service;
    }
}
