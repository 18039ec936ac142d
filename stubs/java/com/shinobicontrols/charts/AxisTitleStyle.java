/*
 * Stand-in for ShinobiCharts' AxisTitleStyle (com.shinobicontrols.charts), replacing the commercial
 * ShinobiCharts library. The app sets it but gives its axes no titles, so nothing reads it.
 */
package com.shinobicontrols.charts;

public class AxisTitleStyle {
    public void setTextColor(int color) {
    }

    public void setTextSize(float size) {
    }
}
