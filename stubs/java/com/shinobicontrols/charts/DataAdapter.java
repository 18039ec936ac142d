/*
 * Stand-in for ShinobiCharts' DataAdapter (com.shinobicontrols.charts), replacing the commercial
 * ShinobiCharts library: the ordered data points of a series.
 */
package com.shinobicontrols.charts;

import java.util.ArrayList;
import java.util.List;

public abstract class DataAdapter<X, Y> {
    final List<DataPoint<X, Y>> points = new ArrayList<DataPoint<X, Y>>();

    public void add(DataPoint<X, Y> point) {
        points.add(point);
    }
}
