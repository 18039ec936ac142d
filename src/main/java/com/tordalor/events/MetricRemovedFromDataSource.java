/*
 * Identifies, by metricId alone, the metric that has been removed.
 */
package com.tordalor.events;

public class MetricRemovedFromDataSource {

    public String metricId;

    public MetricRemovedFromDataSource(String metricId) {
        this.metricId = metricId;
    }
}
