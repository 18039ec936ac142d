/*
 * Wraps a NumerousError in its own public field and does not extend BaseEvent.
 */
package com.tordalor.events;

import com.tordalor.api.NumerousError;

public class SubscriptionUpdateSessionError {
    public NumerousError error;

    public SubscriptionUpdateSessionError(NumerousError error) {
        this.error = error;
    }
}
