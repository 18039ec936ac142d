/*
 * Stand-in for ShinobiCharts' TickMark (com.shinobicontrols.charts), replacing the commercial
 * ShinobiCharts library: only the clipping mode enum the app passes to DateTimeAxis.
 */
package com.shinobicontrols.charts;

public class TickMark {
    public enum ClippingMode {
        TICKS_AND_LABELS_PERSIST
    }
}
