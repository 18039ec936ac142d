/*
 * Push-driven event; it uses BaseEvent's no-argument constructor, so its error is always null.
 */
package com.tordalor.events;

import com.tordalor.api.models.Metric;

public class DidMetricPhotoUpdateFromPush extends BaseEvent {

    public Metric metric; // the metric w/ updated photo

    public DidMetricPhotoUpdateFromPush(Metric metric) {
        this.metric = metric;
    }

}
