/*
 * Result event for fetching the channels a user follows, holding the response and any error
 * through BaseEvent.
 */
package com.tordalor.events;

import com.tordalor.api.NumerousError;
import com.tordalor.api.responses.UserFollowedChannels;

public class DidFetchUserChannels extends BaseEvent {

    public UserFollowedChannels response;

    public DidFetchUserChannels(UserFollowedChannels response, NumerousError restError) {
        super(restError);
        this.response = response;
    }

}
