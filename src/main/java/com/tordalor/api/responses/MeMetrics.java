/*
 * Wraps a list of metrics under the field name data; there is no logic.
 */
package com.tordalor.api.responses;

import com.tordalor.api.models.Metric;

import java.util.List;

public class MeMetrics {
  public List<Metric> data;
}
