/*
 * Result event for deleting an interaction; it keeps the stream item, and BaseEvent keeps any
 * error.
 */
package com.tordalor.events;

import com.tordalor.api.NumerousError;
import com.tordalor.api.models.StreamItem;

public class DidDeleteInteraction extends BaseEvent {

    public StreamItem item;

    public DidDeleteInteraction(StreamItem item, NumerousError restError) {
        super(restError);
        this.item = item;
    }

}
