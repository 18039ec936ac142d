/*
 * Carries the removed Metric object itself rather than just its id.
 */
package com.tordalor.events;

import com.tordalor.api.models.Metric;

public class MetricsManagerRemovedMetrics {

    public Metric metric;

    public MetricsManagerRemovedMetrics(Metric metric) {
        this.metric = metric;
    }
}
