/*
 * Holds a channel chooser button's title, channel id, optional resolved channel and background
 * source, and turns those fields into one line of text.
 */
package com.tordalor.ui;

import com.tordalor.api.models.Channel;

public class ChannelChooserButtonInfo {

    public String title;
    public String channelId;
    public Channel channel;
    public ChannelMediaSource media;

    public ChannelChooserButtonInfo( String aTitle, String aChannelId ) {
        title = aTitle;
        channelId = aChannelId;
        // The media source starts empty, with no drawable and no URL, so callers can fill it in
        // without a null check.
        media = new ChannelMediaSource();
    }

    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append( " title=" ).append( title );
        buf.append( ", channelId=" ).append( channelId );
        if ( channel != null )
            buf.append( ", channel=" ).append( channel.toString() );
        else
            buf.append(", channel=NULL");
        return buf.toString();
    }
}
