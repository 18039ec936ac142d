/*
 * Result event for fetching one metric, holding that metric and any error through BaseEvent.
 */
package com.tordalor.events;

import com.tordalor.api.NumerousError;
import com.tordalor.api.models.Metric;

public class DidFetchMetric extends BaseEvent {

    public Metric metric;

    public DidFetchMetric(Metric metric, NumerousError restError) {
        super(restError);
        this.metric = metric;
    }

}
