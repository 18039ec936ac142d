/*
 * Asks for a channel to be shared on Facebook, with the message text and the link kept in separate
 * fields.
 */
package com.tordalor.events;

import com.tordalor.api.models.Channel;

public class ShareChannelFacebook {

    public Channel channel;
    public String shareString, url;

    public ShareChannelFacebook(Channel channel, String shareString, String url) {
        this.channel = channel;
        this.shareString = shareString;
        this.url = url;
    }

}
