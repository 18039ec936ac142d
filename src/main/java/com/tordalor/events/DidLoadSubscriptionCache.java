/*
 * Event handing subscribers the subscription cache once it has loaded.
 */
package com.tordalor.events;

import com.tordalor.managers.SubscriptionCache;

public class DidLoadSubscriptionCache {

    public SubscriptionCache data;

    public DidLoadSubscriptionCache(SubscriptionCache data) {
        this.data = data;
    }

}
