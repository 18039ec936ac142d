/*
 * Wraps a Twitter user-exists response; it has no error field, as it does not extend BaseEvent.
 */
package com.tordalor.events;

import com.tordalor.api.responses.TwitterUserExists;

public class DidTwitterUserExists {
    public TwitterUserExists response;

    public DidTwitterUserExists(TwitterUserExists response) {
        this.response = response;
    }
}
