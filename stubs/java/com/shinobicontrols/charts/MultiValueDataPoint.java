/*
 * Stand-in for ShinobiCharts' MultiValueDataPoint (com.shinobicontrols.charts), replacing the
 * commercial ShinobiCharts library: a candlestick point with low, high, open and close values.
 */
package com.shinobicontrols.charts;

public class MultiValueDataPoint<X, Y> extends DataPoint<X, Y> {
    final double low;
    final double high;
    final double open;
    final double close;

    public MultiValueDataPoint(X x, double low, double high, double open, double close) {
        super(x, null);
        this.low = low;
        this.high = high;
        this.open = open;
        this.close = close;
    }
}
