/*
 * Result event for a channel token fetch; the token sits in the field named data, and BaseEvent
 * keeps any error.
 */
package com.tordalor.events;

import com.tordalor.api.NumerousError;
import com.tordalor.api.models.ChannelToken;

public class DidFetchChannelToken extends BaseEvent {

    public ChannelToken data;

    public DidFetchChannelToken(ChannelToken channelToken, NumerousError restError) {
        super(restError);
        this.data = channelToken;
    }

}
