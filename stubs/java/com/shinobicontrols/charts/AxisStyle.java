/*
 * Stand-in for ShinobiCharts' AxisStyle (com.shinobicontrols.charts), replacing the commercial
 * ShinobiCharts library: the gridline, title and tick styles of one axis.
 */
package com.shinobicontrols.charts;

public class AxisStyle {
    private GridlineStyle mGridlineStyle = new GridlineStyle();
    private AxisTitleStyle mTitleStyle = new AxisTitleStyle();
    private TickStyle mTickStyle = new TickStyle();

    public GridlineStyle getGridlineStyle() {
        return mGridlineStyle;
    }

    public void setGridlineStyle(GridlineStyle style) {
        mGridlineStyle = style;
    }

    public AxisTitleStyle getTitleStyle() {
        return mTitleStyle;
    }

    public void setTitleStyle(AxisTitleStyle style) {
        mTitleStyle = style;
    }

    public TickStyle getTickStyle() {
        return mTickStyle;
    }

    public void setTickStyle(TickStyle style) {
        mTickStyle = style;
    }
}
