/*
 * Stand-in for ShinobiCharts' MainTitleStyle (com.shinobicontrols.charts), replacing the commercial
 * ShinobiCharts library: how ChartView draws the chart title.
 */
package com.shinobicontrols.charts;

import android.graphics.Color;

public class MainTitleStyle {
    int textColor = Color.BLACK;
    float textSize = 18f;
    Title.Position position;
    float padding = 4f;
    boolean overlapsChart;

    public void setTextColor(int color) {
        textColor = color;
    }

    /** Size in sp. */
    public void setTextSize(float size) {
        textSize = size;
    }

    /** BOTTOM_OR_LEFT draws the title under the plot; otherwise it goes on top. */
    public void setPosition(Title.Position position) {
        this.position = position;
    }

    /** Padding in dp around the title. */
    public void setPadding(float padding) {
        this.padding = padding;
    }

    /** When true the title is drawn over the plot area instead of taking its own band. */
    public void setOverlapsChart(boolean overlaps) {
        overlapsChart = overlaps;
    }
}
