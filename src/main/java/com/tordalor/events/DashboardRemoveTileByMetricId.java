/*
 * Event pairing a dashboard page number with the metric id of the tile to remove there.
 */
package com.tordalor.events;

public class DashboardRemoveTileByMetricId {
    public int page;
    public String metricId;

    public DashboardRemoveTileByMetricId(int page, String metricId) {
        this.page = page;
        this.metricId = metricId;
    }
}
