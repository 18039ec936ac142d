/*
 * Asks for a channel to be shared on Twitter; any link is already inside shareString.
 */
package com.tordalor.events;

import com.tordalor.api.models.Channel;

public class ShareChannelTwitter {

    public Channel channel;
    public String shareString;

    public ShareChannelTwitter(Channel channel, String shareString) {
        this.channel = channel;
        this.shareString = shareString;
    }

}
