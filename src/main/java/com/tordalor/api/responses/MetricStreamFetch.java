package com.tordalor.api.responses;

import com.tordalor.api.models.MetricStream;

/**
 * Response for fetching a metric stream.
 */
public class MetricStreamFetch {
  public MetricStream stream;

  /**
   * Keeps the reference it is given; the stream is not copied.
   */
  public MetricStreamFetch(MetricStream stream) {
    this.stream = stream;
  }
}
