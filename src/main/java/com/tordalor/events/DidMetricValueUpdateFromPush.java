/*
 * Push-driven event; it uses BaseEvent's no-argument constructor, so its error is always null.
 */
package com.tordalor.events;

import com.tordalor.api.models.Metric;

public class DidMetricValueUpdateFromPush extends BaseEvent {

    public Metric metric; // the metric w/ updated value

    public DidMetricValueUpdateFromPush(Metric metric) {
        this.metric = metric;
    }

}
