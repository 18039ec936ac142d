/*
 * Result event for updating a metric's properties, holding the metric, a caller tag and any error.
 */
package com.tordalor.events;

import com.tordalor.api.NumerousError;
import com.tordalor.api.models.Metric;

public class DidUpdateMetricProperties extends BaseEvent {

    public Metric metric;
    public String tag;

    /**
     * Unlike most events here, the error comes before the tag in the parameter list.
     */
    public DidUpdateMetricProperties(Metric metric, NumerousError restError, String tag) {
        super(restError);
        this.metric = metric;
        this.tag = tag;
    }

}
