/*
 * Same shape as StreamEventsList, but Gson fills the item list from the key interactions, and the
 * link field is named next.
 */
package com.tordalor.api.responses;

import com.google.gson.annotations.SerializedName;
import com.tordalor.api.models.MetricStream;
import com.tordalor.api.models.StreamItem;

import java.util.List;

public class StreamInteractionsList {
  @SerializedName("interactions")
  public List<StreamItem> items;
  public String next;
  public MetricStream.Meta meta;
}
