/*
 * Stand-in for ShinobiCharts' Series (com.shinobicontrols.charts), replacing the commercial
 * ShinobiCharts library: a style and the data adapter holding the series' points.
 */
package com.shinobicontrols.charts;

public abstract class Series<T extends SeriesStyle> {
    private T mStyle;
    DataAdapter<?, ?> dataAdapter;

    Series(T style) {
        mStyle = style;
    }

    public T getStyle() {
        return mStyle;
    }

    public void setStyle(T style) {
        mStyle = style;
    }

    public void setDataAdapter(DataAdapter<?, ?> adapter) {
        dataAdapter = adapter;
    }
}
