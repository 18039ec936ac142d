/*
 * Holds stream items, a nextURL string and stream meta; @SerializedName makes Gson read the item
 * list from the JSON key events.
 */
package com.tordalor.api.responses;

import com.google.gson.annotations.SerializedName;
import com.tordalor.api.models.MetricStream;
import com.tordalor.api.models.StreamItem;

import java.util.List;

public class StreamEventsList {
  @SerializedName("events")
  public List<StreamItem> items;
  public String nextURL;
  public MetricStream.Meta meta;
}
