/*
 * Result event for removing a subscription; it does not extend BaseEvent, so it holds its own
 * RestError field.
 */
package com.tordalor.events;

import com.tordalor.api.RestError;
import com.tordalor.api.models.UserSubscription;

public class DidRemoveUserSubscription {

    public UserSubscription subscription;
    public RestError error;

    public DidRemoveUserSubscription(UserSubscription sub, RestError err) {
        this.subscription = sub;
        this.error = err;
    }

}
