/*
 * Result event for saving a subscription's notification settings, holding the updated subscription
 * and any error the request reported.
 */
package com.tordalor.events;

import com.tordalor.api.NumerousError;
import com.tordalor.api.models.UserSubscription;

public class DidSaveUserSubscriptionNotificationSettings extends BaseEvent {

    public UserSubscription subscription;

    public DidSaveUserSubscriptionNotificationSettings(UserSubscription subscription, NumerousError restError) {
        super(restError);
        this.subscription = subscription;
    }

}
