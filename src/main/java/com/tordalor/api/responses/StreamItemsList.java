/*
 * Holds stream items, a next string and stream meta; @SerializedName pins the Gson key to items,
 * the same as the field name.
 */
package com.tordalor.api.responses;

import com.google.gson.annotations.SerializedName;
import com.tordalor.api.models.MetricStream;
import com.tordalor.api.models.StreamItem;

import java.util.List;

public class StreamItemsList {
  @SerializedName("items")
  public List<StreamItem> items;
  public String next;
  public MetricStream.Meta meta;
}
