/*
 * Result event for fetching the metrics a user follows, holding the response and any error through
 * BaseEvent.
 */
package com.tordalor.events;

import com.tordalor.api.NumerousError;
import com.tordalor.api.responses.UserFollowedMetrics;

public class DidFetchUserMetrics extends BaseEvent {

    public UserFollowedMetrics response;

    public DidFetchUserMetrics(UserFollowedMetrics response, NumerousError restError) {
        super(restError);
        this.response = response;
    }

}
