/*
 * Pairs a list of metrics with a nextURL string; there is no logic.
 */
package com.tordalor.api.responses;

import com.tordalor.api.models.Metric;

import java.util.List;

public class UserFollowedMetrics {
  public List<Metric> metrics;
  public String nextURL;
}
