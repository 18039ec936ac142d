/*
 * Result event for fetching several channels, holding them as a list and keeping any error in
 * BaseEvent's field.
 */
package com.tordalor.events;

import com.tordalor.api.NumerousError;
import com.tordalor.api.models.Channel;

import java.util.List;

public class DidFetchChannels extends BaseEvent {

    public List<Channel> channels;

    public DidFetchChannels(List<Channel> channels, NumerousError restError) {
        super(restError);
        this.channels = channels;
    }

}
