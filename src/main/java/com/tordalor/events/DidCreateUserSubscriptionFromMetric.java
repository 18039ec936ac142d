/*
 * Result event for subscribing a user from a metric, holding the subscription and any error
 * through BaseEvent.
 */
package com.tordalor.events;

import com.tordalor.api.NumerousError;
import com.tordalor.api.models.UserSubscription;

public class DidCreateUserSubscriptionFromMetric extends BaseEvent {

    public UserSubscription subscription;
    /**
     * Dashboard page number supplied by the caller, kept as given alongside the subscription.
     */
    public int onPage;

    public DidCreateUserSubscriptionFromMetric(UserSubscription subscription, int onPage, NumerousError restError) {
        super(restError);
        this.onPage = onPage;
        this.subscription = subscription;
    }

}
