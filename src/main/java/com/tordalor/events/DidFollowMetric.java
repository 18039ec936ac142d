/*
 * Result event for following a metric, holding the new user subscription and any error through
 * BaseEvent.
 */
package com.tordalor.events;

import com.tordalor.api.NumerousError;
import com.tordalor.api.models.UserSubscription;

public class DidFollowMetric extends BaseEvent {

    public UserSubscription subscription;

    public DidFollowMetric(UserSubscription subscription, NumerousError restError) {
        super(restError);
        this.subscription = subscription;
    }

}
