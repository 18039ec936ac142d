package com.tordalor.events;

import com.tordalor.api.RestError;

import java.util.List;

/**
 * Event posted when the selected metrics have been followed.
 */
public class DidFollowSelectedMetrics {
    public List<String> metricIds;
    public RestError error;

    /**
     * Holds a RestError, not BaseEvent's NumerousError; the ids list is stored as given.
     */
    public DidFollowSelectedMetrics(List<String> metricIds, RestError error) {
        this.metricIds = metricIds;
        this.error = error;
    }
}
