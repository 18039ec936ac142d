/*
 * Shape of the subscription cache file: a format version and the list of metrics.
 */
package com.tordalor.managers;

import com.tordalor.api.models.Metric;

import java.util.List;

public class SubscriptionCache {

    public int version;
    public List<Metric> metrics;

}
