/*
 * Result event for deleting a stream item; it keeps that item, and BaseEvent keeps any error.
 */
package com.tordalor.events;

import com.tordalor.api.NumerousError;
import com.tordalor.api.models.StreamItem;

public class DidDeleteEvent extends BaseEvent {

    public StreamItem item;

    public DidDeleteEvent(StreamItem item, NumerousError restError) {
        super(restError);
        this.item = item;
    }

}
