/*
 * Result event for unfollowing a metric, keeping that metric's id and any error through BaseEvent.
 */
package com.tordalor.events;

import com.tordalor.api.NumerousError;

public class DidUnfollowMetric extends BaseEvent {
    public String metricId;

    public DidUnfollowMetric(String metricId, NumerousError error) {
        super(error);
        this.metricId = metricId;
    }
}
