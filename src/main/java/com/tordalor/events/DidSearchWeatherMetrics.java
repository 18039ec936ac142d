/*
 * Result event for a weather metric search, holding the metric found and any error via BaseEvent.
 */
package com.tordalor.events;

import com.tordalor.api.NumerousError;
import com.tordalor.api.models.Metric;

public class DidSearchWeatherMetrics extends BaseEvent {

    public Metric metric;
    public DidSearchWeatherMetrics(Metric metric, NumerousError restError) {
        super(restError);
        this.metric = metric;
    }

}
