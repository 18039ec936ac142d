/*
 * Stand-in for ShinobiCharts' NumberAxis (com.shinobicontrols.charts), replacing the commercial
 * ShinobiCharts library: a numeric axis with an optional fixed range.
 */
package com.shinobicontrols.charts;

import java.text.DecimalFormat;

public class NumberAxis extends Axis<Double, Double> {
    NumberRange defaultRange;

    public void setDefaultRange(NumberRange range) {
        defaultRange = range;
    }

    @Override
    String labelFor(double value) {
        return new DecimalFormat("#,##0.##").format(value);
    }
}
