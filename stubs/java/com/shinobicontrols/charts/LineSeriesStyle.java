/*
 * Stand-in for ShinobiCharts' LineSeriesStyle (com.shinobicontrols.charts), replacing the
 * commercial ShinobiCharts library: the line's colour and width on top of the area fill.
 */
package com.shinobicontrols.charts;

public class LineSeriesStyle extends SeriesStyle {
    int areaLineColor = 0xff1a60a4;
    float areaLineWidth = 2f;

    public void setAreaLineColor(int color) {
        areaLineColor = color;
    }

    /** Width in dp. */
    public void setAreaLineWidth(float width) {
        areaLineWidth = width;
    }
}
