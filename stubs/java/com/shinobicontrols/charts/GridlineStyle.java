/*
 * Stand-in for ShinobiCharts' GridlineStyle (com.shinobicontrols.charts), replacing the commercial
 * ShinobiCharts library: whether and how ChartView draws an axis' gridlines.
 */
package com.shinobicontrols.charts;

public class GridlineStyle {
    int lineColor = 0x40808080;
    boolean gridlinesShown;
    float lineWidth = 1f;

    public void setLineColor(int color) {
        lineColor = color;
    }

    public void setGridlinesShown(boolean shown) {
        gridlinesShown = shown;
    }

    /** Width in dp. */
    public void setLineWidth(float width) {
        lineWidth = width;
    }
}
