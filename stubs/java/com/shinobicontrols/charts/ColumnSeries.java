/*
 * Stand-in for ShinobiCharts' ColumnSeries (com.shinobicontrols.charts), replacing the commercial
 * ShinobiCharts library: ChartView draws it as one bar per point.
 */
package com.shinobicontrols.charts;

public class ColumnSeries extends Series<ColumnSeriesStyle> {
    public ColumnSeries() {
        super(new ColumnSeriesStyle());
    }
}
