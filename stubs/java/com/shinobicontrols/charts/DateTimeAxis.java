/*
 * Stand-in for ShinobiCharts' DateTimeAxis (com.shinobicontrols.charts), replacing the commercial
 * ShinobiCharts library: a date axis whose labels come from getFormattedString (which subclasses
 * override), at the major tick values or frequency when given.
 */
package com.shinobicontrols.charts;

import java.text.DateFormat;
import java.text.Format;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class DateTimeAxis extends Axis<Date, DateFrequency> {
    private static final long DAY_MILLIS = 24L * 3600 * 1000;

    private Format mLabelFormat;
    private List<Date> mMajorTickMarkValues;
    private DateFrequency mMajorTickFrequency;

    public void setTickMarkClippingModeHigh(TickMark.ClippingMode mode) {
    }

    public void setTickMarkClippingModeLow(TickMark.ClippingMode mode) {
    }

    public void setLabelFormat(Format format) {
        mLabelFormat = format;
    }

    public void setMajorTickMarkValues(List<Date> values) {
        mMajorTickMarkValues = values;
    }

    public void setMajorTickFrequency(DateFrequency frequency) {
        mMajorTickFrequency = frequency;
    }

    /**
     * This stub drops the minor frequency and draws no minor ticks.
     */
    public void setMinorTickFrequency(DateFrequency frequency) {
    }

    public String getFormattedString(Date date) {
        Format format = (mLabelFormat != null) ? mLabelFormat : DateFormat.getDateInstance(DateFormat.SHORT);
        return format.format(date);
    }

    @Override
    String labelFor(double value) {
        return getFormattedString(new Date((long) value));
    }

    @Override
    List<Double> tickValues(double min, double max) {
        List<Double> ticks = null;
        if (mMajorTickMarkValues != null) {
            ticks = new ArrayList<Double>();
            for (Date date : mMajorTickMarkValues) {
                ticks.add((double) date.getTime());
            }
        } else if (mMajorTickFrequency != null) {
            ticks = new ArrayList<Double>();
            // Treats the frequency's quantity as whole days and steps from min itself, where
            // ShinobiCharts counts it in the frequency's own date unit.
            double step = Math.max(1, mMajorTickFrequency.quantity) * DAY_MILLIS;
            for (double value = min; value <= max; value += step) {
                ticks.add(value);
            }
        }
        return ticks;
    }
}
