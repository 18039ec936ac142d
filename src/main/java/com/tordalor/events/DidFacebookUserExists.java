/*
 * Wraps a Facebook user-exists response; it has no error field, as it does not extend BaseEvent.
 */
package com.tordalor.events;

import com.tordalor.api.responses.FacebookUserExists;

public class DidFacebookUserExists {
    public FacebookUserExists response;

    public DidFacebookUserExists(FacebookUserExists response) {
        this.response = response;
    }
}
