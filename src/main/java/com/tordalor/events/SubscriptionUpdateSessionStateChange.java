/*
 * Reports a SubscriptionUpdateSession.State together with a page number and an optional error. The
 * error is passed to the BaseEvent constructor and also stored in this class's own public error
 * field, so both references point to the same object.
 */
package com.tordalor.events;

import com.tordalor.api.NumerousError;
import com.tordalor.datasources.SubscriptionUpdateSession;

public class SubscriptionUpdateSessionStateChange extends BaseEvent {

    public int page;
    public SubscriptionUpdateSession.State state;
    public NumerousError error;

    public SubscriptionUpdateSessionStateChange(SubscriptionUpdateSession.State state, int page,
                                                NumerousError error) {
        super(error);
        this.page = page;
        this.state = state;
        this.error = error;
    }
}
