/*
 * Result event for fetching a metric's followers, given as a list of user subscriptions, with any
 * error kept by BaseEvent.
 */
package com.tordalor.events;

import com.tordalor.api.NumerousError;
import com.tordalor.api.models.UserSubscription;

import java.util.List;

public class DidFetchMetricFollowers extends BaseEvent {

    public List<UserSubscription> followers;

    public DidFetchMetricFollowers(List<UserSubscription> followers, NumerousError restError) {
        super(restError);
        this.followers = followers;
    }

}
