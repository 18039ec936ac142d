/*
 * Result event for updating a metric's value; the returned stream item is stored in result, and
 * BaseEvent keeps any error.
 */
package com.tordalor.events;

import com.tordalor.api.NumerousError;
import com.tordalor.api.models.StreamItem;

public class DidUpdateMetricValue extends BaseEvent {

    public StreamItem result;

    public DidUpdateMetricValue(StreamItem streamItem, NumerousError restError) {
        super(restError);
        this.result = streamItem;
    }

}
