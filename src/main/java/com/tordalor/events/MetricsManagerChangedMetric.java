/*
 * Carries the changed Metric object itself rather than just its id.
 */
package com.tordalor.events;

import com.tordalor.api.models.Metric;

public class MetricsManagerChangedMetric {

    public Metric metric;

    public MetricsManagerChangedMetric(Metric metric) {
        this.metric = metric;
    }
}
