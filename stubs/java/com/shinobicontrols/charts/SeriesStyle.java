/*
 * Stand-in for ShinobiCharts' SeriesStyle (com.shinobicontrols.charts), replacing the commercial
 * ShinobiCharts library: the fill and area colours shared by line and column series. Below-baseline
 * colours are kept but this stand-in fills every area with the main colours.
 */
package com.shinobicontrols.charts;

public abstract class SeriesStyle {
    public enum FillStyle {
        FLAT, GRADIENT
    }

    FillStyle fillStyle;
    int areaColor = 0xff3a7dc0;
    int areaColorGradient = 0xff3a7dc0;

    public void setFillStyle(FillStyle fillStyle) {
        this.fillStyle = fillStyle;
    }

    public void setAreaColor(int color) {
        areaColor = color;
    }

    public void setAreaColorGradient(int color) {
        areaColorGradient = color;
    }

    public void setAreaColorBelowBaseline(int color) {
    }

    public void setAreaColorGradientBelowBaseline(int color) {
    }
}
