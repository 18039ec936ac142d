/*
 * Stand-in for ShinobiCharts' ChartStyle (com.shinobicontrols.charts), replacing the commercial
 * ShinobiCharts library: the background colours ChartView paints.
 */
package com.shinobicontrols.charts;

import android.graphics.Color;

public class ChartStyle {
    int backgroundColor = Color.TRANSPARENT;
    int canvasBackgroundColor = Color.TRANSPARENT;
    int plotAreaBackgroundColor = Color.TRANSPARENT;

    public void setBackgroundColor(int color) {
        backgroundColor = color;
    }

    public void setCanvasBackgroundColor(int color) {
        canvasBackgroundColor = color;
    }

    public void setPlotAreaBackgroundColor(int color) {
        plotAreaBackgroundColor = color;
    }
}
