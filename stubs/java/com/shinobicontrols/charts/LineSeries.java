/*
 * Stand-in for ShinobiCharts' LineSeries (com.shinobicontrols.charts), replacing the commercial
 * ShinobiCharts library: ChartView draws it as a line, with its area filled when a fill is set.
 */
package com.shinobicontrols.charts;

public class LineSeries extends Series<LineSeriesStyle> {
    public LineSeries() {
        super(new LineSeriesStyle());
    }
}
