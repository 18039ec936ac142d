/*
 * Reports an added Metric together with its page and position; the constructor's insertionPoint
 * argument is stored in the insertAt field.
 */
package com.tordalor.events;

import com.tordalor.api.models.Metric;

public class MetricsManagerAddedMetrics {

    public Metric metric;
    public int page;
    public int insertAt;

    public MetricsManagerAddedMetrics(Metric metric, int page, int insertionPoint) {
        this.metric = metric;
        this.page = page;
        this.insertAt = insertionPoint;
    }
}
