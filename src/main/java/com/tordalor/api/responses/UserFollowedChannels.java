/*
 * Pairs a list of channels with a nextURL string, the same fields as ChannelList.
 */
package com.tordalor.api.responses;

import com.tordalor.api.models.Channel;

import java.util.List;

public class UserFollowedChannels {
  public List<Channel> channels;
  public String nextURL;
}
