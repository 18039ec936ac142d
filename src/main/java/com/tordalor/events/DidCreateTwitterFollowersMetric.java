/*
 * Result event for creating a Twitter followers metric, holding the returned metric and any error
 * through BaseEvent.
 */
package com.tordalor.events;

import com.tordalor.api.NumerousError;
import com.tordalor.api.models.Metric;

public class DidCreateTwitterFollowersMetric extends BaseEvent {

    public Metric metric;

    public DidCreateTwitterFollowersMetric(Metric metric, NumerousError restError) {
        super(restError);
        this.metric = metric;
    }

}
