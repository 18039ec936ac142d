/*
 * Stand-in for ShinobiCharts' CandlestickSeries (com.shinobicontrols.charts), replacing the
 * commercial ShinobiCharts library: ChartView draws one candle per MultiValueDataPoint.
 */
package com.shinobicontrols.charts;

public class CandlestickSeries extends Series<CandlestickSeriesStyle> {
    public CandlestickSeries() {
        super(new CandlestickSeriesStyle());
    }
}
