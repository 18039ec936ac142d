/*
 * Result event for a metric stream fetch, holding the stream, the caller's tag string to tell
 * requests apart, and any error.
 */
package com.tordalor.events;

import com.tordalor.api.NumerousError;
import com.tordalor.api.models.MetricStream;

public class DidFetchMetricStream extends BaseEvent {

    public MetricStream stream;
    public String tag;

    public DidFetchMetricStream(MetricStream response, String tag, NumerousError restError) {
        super(restError);
        this.tag = tag;
        this.stream = response;
    }

}
