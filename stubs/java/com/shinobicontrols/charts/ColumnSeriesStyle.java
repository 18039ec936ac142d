/*
 * Stand-in for ShinobiCharts' ColumnSeriesStyle (com.shinobicontrols.charts), replacing the
 * commercial ShinobiCharts library: bar fill plus an optional outline.
 */
package com.shinobicontrols.charts;

public class ColumnSeriesStyle extends SeriesStyle {
    int lineColor = 0xff1a60a4;
    boolean lineShown = true;

    public ColumnSeriesStyle() {
        fillStyle = FillStyle.FLAT;
    }

    public void setLineColor(int color) {
        lineColor = color;
    }

    public void setLineColorBelowBaseline(int color) {
    }

    public void setLineShown(boolean shown) {
        lineShown = shown;
    }
}
