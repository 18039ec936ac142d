/*
 * Stand-in for ShinobiCharts' DataPoint (com.shinobicontrols.charts), replacing the commercial
 * ShinobiCharts library: one x/y value pair.
 */
package com.shinobicontrols.charts;

public class DataPoint<X, Y> {
    private final X mX;
    private final Y mY;

    public DataPoint(X x, Y y) {
        mX = x;
        mY = y;
    }

    public X getX() {
        return mX;
    }

    public Y getY() {
        return mY;
    }
}
