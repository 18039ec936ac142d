/*
 * Stand-in for ShinobiCharts' TickStyle (com.shinobicontrols.charts), replacing the commercial
 * ShinobiCharts library: how ChartView draws an axis' tick labels and marks.
 */
package com.shinobicontrols.charts;

import android.graphics.Color;

public class TickStyle {
    int labelColor = Color.DKGRAY;
    float labelTextSize = 11f;
    int lineColor = Color.DKGRAY;
    boolean majorTicksShown = true;

    public void setLabelColor(int color) {
        labelColor = color;
    }

    /** Size in sp. */
    public void setLabelTextSize(float size) {
        labelTextSize = size;
    }

    public void setLineColor(int color) {
        lineColor = color;
    }

    public void setMajorTicksShown(boolean shown) {
        majorTicksShown = shown;
    }

    /** This stand-in draws no minor ticks. */
    public void setMinorTicksShown(boolean shown) {
    }
}
