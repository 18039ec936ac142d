/*
 * Identifies, by metricId alone, the metric whose displayed value should be animated.
 */
package com.tordalor.events;

public class MetricDetailAnimateUpdatedValue {

    public String metricId;

    public MetricDetailAnimateUpdatedValue(String metricId) {
        this.metricId = metricId;
    }
}
