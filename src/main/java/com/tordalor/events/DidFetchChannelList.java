/*
 * Result event for a channel list fetch; the ChannelList is stored in the field named data, and
 * BaseEvent keeps any error.
 */
package com.tordalor.events;

import com.tordalor.api.NumerousError;
import com.tordalor.api.responses.ChannelList;

public class DidFetchChannelList extends BaseEvent {

    public ChannelList data;

    public DidFetchChannelList(ChannelList channels, NumerousError restError) {
        super(restError);
        this.data = channels;
    }

}
