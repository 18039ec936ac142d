/*
 * Result event for a metric creation request, holding the returned metric and any error via
 * BaseEvent.
 */
package com.tordalor.events;

import com.tordalor.api.NumerousError;
import com.tordalor.api.models.Metric;

public class DidCreateMetric extends BaseEvent {

    public Metric metric;

    public DidCreateMetric(Metric metric, NumerousError restError) {
        super(restError);
        this.metric = metric;
    }

}
