/*
 * Stand-in for ShinobiCharts' NumberRange (com.shinobicontrols.charts), replacing the commercial
 * ShinobiCharts library: a min/max pair for NumberAxis.setDefaultRange.
 */
package com.shinobicontrols.charts;

public class NumberRange {
    final double min;
    final double max;

    public NumberRange(double min, double max) {
        this.min = min;
        this.max = max;
    }
}
