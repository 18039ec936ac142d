/*
 * Result event for fetching one channel, holding that channel and any error through BaseEvent.
 */
package com.tordalor.events;

import com.tordalor.api.NumerousError;
import com.tordalor.api.models.Channel;

public class DidFetchChannel extends BaseEvent {

    public Channel channel;

    public DidFetchChannel(Channel channel, NumerousError restError) {
        super(restError);
        this.channel = channel;
    }

}
