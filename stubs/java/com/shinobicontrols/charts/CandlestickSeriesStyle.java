/*
 * Stand-in for ShinobiCharts' CandlestickSeriesStyle (com.shinobicontrols.charts), replacing the
 * commercial ShinobiCharts library: candle colours for rising and falling points.
 */
package com.shinobicontrols.charts;

import android.graphics.Color;

/**
 * Holds candle colours in package fields that this stub's ChartView reads when drawing each
 * candle.
 */
public class CandlestickSeriesStyle extends SeriesStyle {
    int risingColor = 0xff2eb82e;
    int risingColorGradient = 0xff2eb82e;
    int fallingColor = 0xffd62e2e;
    int fallingColorGradient = 0xffd62e2e;
    int outlineColor = Color.TRANSPARENT;

    public void setRisingColor(int color) {
        risingColor = color;
    }

    public void setRisingColorGradient(int color) {
        risingColorGradient = color;
    }

    public void setFallingColor(int color) {
        fallingColor = color;
    }

    public void setFallingColorGradient(int color) {
        fallingColorGradient = color;
    }

    public void setOutlineColor(int color) {
        outlineColor = color;
    }
}
