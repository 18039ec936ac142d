/*
 * Result event for creating an interaction on a stream: the returned stream item, the caller's
 * kind string, and any error, which BaseEvent keeps.
 */
package com.tordalor.events;

import com.tordalor.api.NumerousError;
import com.tordalor.api.models.StreamItem;

public class DidCreateInteractionOnStream extends BaseEvent {

    public StreamItem response;
    public String kind;

    public DidCreateInteractionOnStream(StreamItem streamItem, String kind, NumerousError restError) {
        super(restError);
        this.response = streamItem;
        this.kind = kind;
    }

}
