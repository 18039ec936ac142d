/*
 * Result event for fetching a user's subscriptions, holding the response object; the constructor
 * passes its NumerousError up to BaseEvent.
 */
package com.tordalor.events;

import com.tordalor.api.NumerousError;
import com.tordalor.api.RestError;
import com.tordalor.api.responses.UserSubscriptions;

public class DidFetchUserSubscriptions extends BaseEvent {

    public UserSubscriptions response;
    public RestError error;

    public DidFetchUserSubscriptions(UserSubscriptions response, NumerousError restError) {
        super(restError);
        this.response = response;
    }

}
