/*
 * Result event for fetching popular metrics, held as a list, with any error kept in BaseEvent's
 * field.
 */
package com.tordalor.events;

import com.tordalor.api.NumerousError;
import com.tordalor.api.models.Metric;

import java.util.List;

public class DidFetchPopularMetrics extends BaseEvent {

    public List<Metric> metrics;

    public DidFetchPopularMetrics(List<Metric> metrics, NumerousError restError) {
        super(restError);
        this.metrics = metrics;
    }

}
