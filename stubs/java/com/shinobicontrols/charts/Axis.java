/*
 * Stand-in for ShinobiCharts' Axis (com.shinobicontrols.charts), replacing the commercial
 * ShinobiCharts library. T is the data value type, U the tick spacing type. Gestures are accepted
 * but this stand-in neither pans nor zooms.
 */
package com.shinobicontrols.charts;

import java.util.List;

public abstract class Axis<T, U> {
    private AxisStyle mStyle = new AxisStyle();

    public AxisStyle getStyle() {
        return mStyle;
    }

    public void setStyle(AxisStyle style) {
        mStyle = style;
    }

    public void enableGesturePanning(boolean enable) {
    }

    public void enableGestureZooming(boolean enable) {
    }

    public void enableMomentumPanning(boolean enable) {
    }

    /** The label ChartView draws for a value on this axis. */
    abstract String labelFor(double value);

    /** Values to label between min and max; null lets ChartView space them evenly. */
    List<Double> tickValues(double min, double max) {
        return null;
    }
}
