/*
 * Plain public-field holder pairing a list of channels with a nextURL string; it has no logic.
 */
package com.tordalor.api.responses;

import com.tordalor.api.models.Channel;

import java.util.List;

public class ChannelList {
  public List<Channel> channels;
  public String nextURL;
}
