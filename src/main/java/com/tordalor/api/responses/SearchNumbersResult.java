/*
 * Holds matched metrics plus a moreCount integer, which defaults to zero when unset.
 */
package com.tordalor.api.responses;

import com.tordalor.api.models.Metric;

import java.util.List;

public class SearchNumbersResult {
  public List<Metric> metrics;
  public int moreCount;
}
