/*
 * Deletion result with no payload of its own; only BaseEvent's error is set.
 */
package com.tordalor.events;

import com.tordalor.api.NumerousError;

public class DidDeleteMetric extends BaseEvent {

    public DidDeleteMetric(NumerousError restError) {
        super(restError);
    }

}
