/*
 * Shows a chart screen whose title is sized to its row, builds a chart on first creation, and lets
 * a button replace whatever the chart shows with a numeric line series. onCreate stores the
 * fragment's chart in the shinobiChart field, which the swap handler depends on, and then calls
 * configureChart3. Each configure method makes the chart backgrounds transparent, sets axes, fills
 * a data adapter, adds its series and ends with a redraw. Date tick labels go through
 * RelativeDateTimeAxis to getTickLabel, which picks a word, weekday or date form by how far the
 * tick is from now.
 */
package com.tordalor.activities;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tordalor.Constants;
import com.tordalor.R;
import com.tordalor.util.PaintCodeUtil;
import com.shinobicontrols.charts.Axis;
import com.shinobicontrols.charts.AxisStyle;
import com.shinobicontrols.charts.AxisTitleStyle;
import com.shinobicontrols.charts.CandlestickSeries;
import com.shinobicontrols.charts.CandlestickSeriesStyle;
import com.shinobicontrols.charts.ChartFragment;
import com.shinobicontrols.charts.ChartStyle;
import com.shinobicontrols.charts.ColumnSeries;
import com.shinobicontrols.charts.ColumnSeriesStyle;
import com.shinobicontrols.charts.DataPoint;
import com.shinobicontrols.charts.DateFrequency;
import com.shinobicontrols.charts.DateTimeAxis;
import com.shinobicontrols.charts.LineSeries;
import com.shinobicontrols.charts.LineSeriesStyle;
import com.shinobicontrols.charts.MultiValueDataPoint;
import com.shinobicontrols.charts.NumberAxis;
import com.shinobicontrols.charts.NumberRange;
import com.shinobicontrols.charts.Series;
import com.shinobicontrols.charts.SeriesStyle;
import com.shinobicontrols.charts.ShinobiChart;
import com.shinobicontrols.charts.SimpleDataAdapter;
import com.shinobicontrols.charts.TickStyle;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.joda.time.DateTime;
import org.joda.time.Seconds;
import org.joda.time.format.DateTimeFormat;
import org.joda.time.format.DateTimeFormatter;

public class SimpleChartActivity extends Activity {
	
	/**
	 * Measured in the global layout callback to derive the title text size.
	 */
	private RelativeLayout topRow;
	private TextView title;
	private Button swap;
	/**
	 * Number axes created by swapToNumberSeries to take the place of the axes it removes.
	 */
	private NumberAxis xAxis2;
	private NumberAxis yAxis2;
	/**
	 * Set by configureChart2 to configureChart4; configureChart3 and configureChart4 store a
	 * RelativeDateTimeAxis here so that tick labels come from getTickLabel.
	 */
	private DateTimeAxis xAxis1;
	private NumberAxis yAxis1;
	/**
	 * series1 is set only by configureChart2, and series2 only by swapToNumberSeries, which
	 * creates a new one on each click.
	 */
	private LineSeries series1;
	private LineSeries series2;
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle("Numerous");
		setContentView(R.layout.activity_simple_chart);
		topRow = (RelativeLayout)findViewById(R.id.top_row);
		ImageView graphIcon = (ImageView)findViewById(R.id.graph_icon);
		graphIcon.setImageBitmap(PaintCodeUtil.drawBarGraph());
		title = (TextView)findViewById(R.id.title);
		swap = (Button)findViewById(R.id.swap);
		
		// Click callbacks run only after onCreate has returned, by which point the shinobiChart
		// field used by swapToNumberSeries has been set.
		swap.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				swapToNumberSeries();
			}
			
		});
		
		// Size the title text to half the height of the top row once it is laid out
		topRow.getViewTreeObserver().addOnGlobalLayoutListener(
			    new ViewTreeObserver.OnGlobalLayoutListener() {
					@Override
					public void onGlobalLayout() {
						
						int rowHeight = topRow.getHeight();
						// Half the row height in pixels, rounded down: a 121 px row gives a 60 px
						// title.
						int titleTextSize = (int)Math.floor(rowHeight * 0.5);
			        	title.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleTextSize);
			        	title.getViewTreeObserver().removeOnGlobalLayoutListener(this);
					}
			    }
			);
		

		
		// The shinobiChart field is assigned on every creation, the chart configured only on the
		// first and not when restoring from saved state.
		ChartFragment chartFragment = (ChartFragment) getFragmentManager()
				.findFragmentById(R.id.chart);

		// configureChart1 and swapToNumberSeries use this field, while configureChart2 to
		// configureChart4 look up their own local chart from the fragment.
		shinobiChart = chartFragment.getShinobiChart();

		if (savedInstanceState == null) {
			
            // Builds the column chart and, as a side effect, fills xAxis1 and yAxis1.
            configureChart3();
			
			
		}
	}
	
	
	
	
	/**
	 * Plots sine and cosine as two gradient-filled line series over the same 100 x values, on
	 * numeric axes that both pan by gesture.
	 */
	private void configureChart1(){

		// Get the style to be applied to the chart
		final  ChartStyle chartStyle = shinobiChart.getStyle();
		
		// Set the background colours of the chart
		chartStyle.setCanvasBackgroundColor(getResources().getColor(android.R.color.transparent));
		chartStyle.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		chartStyle.setPlotAreaBackgroundColor(getResources().getColor(android.R.color.transparent));

		// Set up the axes
        NumberAxis xAxis = new NumberAxis();
        xAxis.enableGesturePanning(true);
        shinobiChart.setXAxis(xAxis);
        
        NumberAxis yAxis = new NumberAxis();
        yAxis.enableGesturePanning(true);
        shinobiChart.setYAxis(yAxis);
        // The fixed default range leaves a 0.05 margin beyond the sine and cosine peaks at plus
        // and minus one.
        yAxis.setDefaultRange(new NumberRange(-1.05, 1.05));
		
		SimpleDataAdapter<Double, Double> dataAdapter1 = new SimpleDataAdapter<Double, Double>();
		SimpleDataAdapter<Double, Double> dataAdapter2 = new SimpleDataAdapter<Double, Double>();
		for(int i=0; i<100; i++){
			// The step is π/25, so i = 25 lands on π (sine 0, cosine -1), and i = 99 ends at
			// 3.96π, just short of 4π.
			double x = Math.PI*i/25; // two full cycles
			dataAdapter1.add(new DataPoint<Double, Double>(x, Math.sin(x)));
			dataAdapter2.add(new DataPoint<Double, Double>(x, Math.cos(x)));
		}
		
        LineSeries series1 = new LineSeries();
        series1.setDataAdapter(dataAdapter1);
		shinobiChart.addSeries(series1);
		
        LineSeries series2 = new LineSeries();
        series2.setDataAdapter(dataAdapter2);
		shinobiChart.addSeries(series2);
		
        
		LineSeriesStyle style1 = series1.getStyle();
		style1.setFillStyle(SeriesStyle.FillStyle.GRADIENT);
		
		// Alpha 179 of 255 is about 70 percent opaque. The gradient colour is the same RGB fully
		// opaque, and the below-baseline pair repeats both so that negative values are filled the
		// same way.
		style1.setAreaColor(Color.argb(179, 94, 51, 95));
		style1.setAreaColorGradient(Color.argb(255, 94, 51, 95));
		style1.setAreaColorBelowBaseline(Color.argb(179, 94, 51, 95));
		style1.setAreaColorGradientBelowBaseline(Color.argb(255, 94, 51, 95));
		

        LineSeriesStyle style2 = series2.getStyle();
		style2.setFillStyle(SeriesStyle.FillStyle.GRADIENT);
		
		// Same alpha scheme as series1, in a second RGB so the two curves stay distinct.
		style2.setAreaColor(Color.argb(179, 26, 96, 164));
		style2.setAreaColorGradient(Color.argb(255, 26, 96, 164));
		style2.setAreaColorBelowBaseline(Color.argb(179, 26, 96, 164));
		style2.setAreaColorGradientBelowBaseline(Color.argb(255, 26, 96, 164));
		
	
		
		
		shinobiChart.redrawChart();		
	}
	private ShinobiChart shinobiChart;
	/**
	 * Builds one gradient line series over 200 daily dates ending yesterday, on a date x axis and
	 * a number y axis that both pan and zoom. The axes and the series are stored in fields.
	 */
	private void configureChart2(){
        
        ChartFragment chartFragment =
                (ChartFragment) getFragmentManager().findFragmentById(R.id.chart);
		ShinobiChart shinobiChart = chartFragment.getShinobiChart(); 
		// Get the style to be applied to the chart
		final  ChartStyle chartStyle = shinobiChart.getStyle();
		
		// Set the background colours of the chart
		chartStyle.setCanvasBackgroundColor(getResources().getColor(android.R.color.transparent));
		chartStyle.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		chartStyle.setPlotAreaBackgroundColor(getResources().getColor(android.R.color.transparent));

		// Set up the x-axis
        xAxis1 = new DateTimeAxis();
        xAxis1.enableGesturePanning(true);
        xAxis1.enableGestureZooming(true);
        shinobiChart.setXAxis(xAxis1);
        // Reading now once keeps every point at the same time of day, exactly one day apart.
        DateTime t0 = DateTime.now();
		
       series1 = new LineSeries();
       LineSeriesStyle style1 = series1.getStyle();
       style1.setFillStyle(SeriesStyle.FillStyle.GRADIENT);

		style1.setAreaColor(Color.argb(179, 94, 51, 95));
		style1.setAreaColorGradient(Color.argb(255, 94, 51, 95));
		style1.setAreaColorBelowBaseline(Color.argb(179, 94, 51, 95));
		style1.setAreaColorGradientBelowBaseline(Color.argb(255, 94, 51, 95));

		SimpleDataAdapter<Date, Integer> dataAdapter1 = new SimpleDataAdapter<Date, Integer>();
		
		// Counting down adds the oldest date first: 200 days ago gets value 200 and yesterday gets
		// 1, so the line falls toward the present.
		for(int i=200; i>0; i--){
			DateTime dt = t0.minusDays(i);
			dataAdapter1.add(new DataPoint<Date, Integer>(dt.toDate(), i));
		}
		
        series1.setDataAdapter(dataAdapter1);
        
		shinobiChart.addSeries(series1);

		yAxis1 = new NumberAxis();
		yAxis1.enableGesturePanning(true);
		yAxis1.enableGestureZooming(true);
        shinobiChart.setYAxis(yAxis1);
		
		shinobiChart.redrawChart();	
	}
	
	/**
	 * Column chart on a RelativeDateTimeAxis, whose tick labels come from getTickLabel.
	 */
	private void configureChart3(){
        
        ChartFragment chartFragment =
                (ChartFragment) getFragmentManager().findFragmentById(R.id.chart);
		ShinobiChart shinobiChart = chartFragment.getShinobiChart(); 
		// Get the style to be applied to the chart
		final  ChartStyle chartStyle = shinobiChart.getStyle();
		
		// Set the background colours of the chart
		chartStyle.setCanvasBackgroundColor(getResources().getColor(android.R.color.transparent));
		chartStyle.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		chartStyle.setPlotAreaBackgroundColor(getResources().getColor(android.R.color.transparent));

		// Set up the x-axis
        xAxis1 = new RelativeDateTimeAxis();

        xAxis1.enableGesturePanning(true);
        xAxis1.enableGestureZooming(true);
		
		// The white tick labels, tick lines and title at text size 10 apply to the x axis only;
		// the y axis set below keeps its default style.
		AxisStyle axisStyle = new AxisStyle();
		TickStyle tickStyle = new TickStyle();
		tickStyle.setLabelColor(getResources().getColor(R.color.white));
		tickStyle.setLineColor(getResources().getColor(R.color.white));
		tickStyle.setLabelTextSize(10f);
		AxisTitleStyle titleStyle = new AxisTitleStyle();
		titleStyle.setTextColor(getResources().getColor(R.color.white));
		titleStyle.setTextSize(10f);
		
		
		axisStyle.setTickStyle(tickStyle);
		axisStyle.setTitleStyle(titleStyle);
		xAxis1.setStyle(axisStyle);
		// One two-day DateFrequency object serves both major and minor ticks, and explicit major
		// tick values are also set further down from the data dates.
		DateFrequency df = new DateFrequency();
		df.setDenomination(DateFrequency.Denomination.DAYS);
		df.setQuantity(2);
		xAxis1.setMajorTickFrequency(df);
		xAxis1.setMinorTickFrequency(df);
		
        shinobiChart.setXAxis(xAxis1);
        DateTime t0 = DateTime.now();
       
       ColumnSeries barSeries1 = new ColumnSeries();
       ColumnSeriesStyle style1 = barSeries1.getStyle();
       style1.setFillStyle(SeriesStyle.FillStyle.GRADIENT);

		style1.setAreaColor(Color.argb(179, 94, 51, 95));
		style1.setAreaColorGradient(Color.argb(255, 94, 51, 95));
		style1.setAreaColorBelowBaseline(Color.argb(179, 94, 51, 95));
		style1.setAreaColorGradientBelowBaseline(Color.argb(255, 94, 51, 95));
		
		SimpleDataAdapter<Date, Integer> dataAdapter1 = new SimpleDataAdapter<Date, Integer>();
		
		// These four values share one x value, the current moment, so several columns are placed
		// at the same date.
		dataAdapter1.add(new DataPoint<Date, Integer>(t0.toDate(), 206));
		dataAdapter1.add(new DataPoint<Date, Integer>(t0.toDate(), 205));
		dataAdapter1.add(new DataPoint<Date, Integer>(t0.toDate(), 180));
		dataAdapter1.add(new DataPoint<Date, Integer>(t0.toDate(), 190));
				
		List<Date>ticks = new ArrayList<Date>();
		
		
		// Math.random() lies in [0, 1), so each value is 0 to 99: a draw of 0.734 gives 73. The
		// points run from 20 days ago up to yesterday.
		int max = 100;
		int count=20;
		for(int i=count; i>0; i--){
			DateTime dt = t0.minusDays(i);
			int r;
			r = (int)Math.floor(max*Math.random());
			dataAdapter1.add(new DataPoint<Date, Integer>(dt.toDate(), r));
			// Ticks collect only these twenty dates, so no major tick is listed for the four
			// points at t0.
			ticks.add(dt.toDate());
		}
		xAxis1.setMajorTickMarkValues(ticks);
        
		barSeries1.setDataAdapter(dataAdapter1);
		shinobiChart.addSeries(barSeries1);
		
		yAxis1 = new NumberAxis();
		yAxis1.enableGesturePanning(true);
		yAxis1.enableGestureZooming(true);
        shinobiChart.setYAxis(yAxis1);
		
		shinobiChart.redrawChart();	
	}
	/**
	 * Builds a candlestick series over the last 20 days from random values, on a relative date x
	 * axis with day-denominated ticks and a number y axis.
	 */
	private void configureChart4(){
        
        ChartFragment chartFragment =
                (ChartFragment) getFragmentManager().findFragmentById(R.id.chart);
		ShinobiChart shinobiChart = chartFragment.getShinobiChart(); 
		// Get the style to be applied to the chart
		final  ChartStyle chartStyle = shinobiChart.getStyle();
		
		// Set the background colours of the chart

		chartStyle.setCanvasBackgroundColor(getResources().getColor(android.R.color.transparent));
		chartStyle.setBackgroundColor(getResources().getColor(android.R.color.transparent));
		chartStyle.setPlotAreaBackgroundColor(getResources().getColor(android.R.color.transparent));

		// Set up the x-axis
        xAxis1 = new RelativeDateTimeAxis();
        xAxis1.enableGesturePanning(true);
        xAxis1.enableGestureZooming(true);
        // Only the denomination is set; the quantity stays at the DateFrequency default.
        DateFrequency df = new DateFrequency();
        df.setDenomination(DateFrequency.Denomination.DAYS);
        xAxis1.setMinorTickFrequency(df);
        xAxis1.setMajorTickFrequency(df);

        shinobiChart.setXAxis(xAxis1);
        DateTime t0 = DateTime.now();

       CandlestickSeries barSeries1 = new CandlestickSeries();
       CandlestickSeriesStyle style1 = barSeries1.getStyle();

       // Colours are packed ARGB; the gradient ends use alpha 0xbf, which is 191 of 255.
       style1.setRisingColor(0xff87ff9c);
       style1.setRisingColorGradient(0xbf21ff36);
       style1.setFallingColor(0xffff706b);
       style1.setFallingColorGradient(0xbfff241f);
       style1.setOutlineColor(getResources().getColor(android.R.color.transparent));
		
		SimpleDataAdapter<Date, Integer> dataAdapter1 = new SimpleDataAdapter<Date, Integer>();
		
		
		
		int max = 100;
		int count=20;
		for(int i=count; i>0; i--){
			DateTime dt = t0.minusDays(i);
			int r;
			r = (int)Math.floor(max*Math.random());
			// Low and open are r - 10, and high and close are r + 6, so every candle spans 16 and
			// closes above its open. For example, r = 50 gives 40, 56, 40, 56, and r = 0 gives a
			// low of -10.
			int low = r-10;
			int high = r+6;
			int open = low;
			int close = high;
			
			MultiValueDataPoint<Date, Integer> dp = new MultiValueDataPoint<Date, Integer>(dt.toDate(), low, high, open, close);
			dataAdapter1.add(dp);
			
		}

		barSeries1.setDataAdapter(dataAdapter1);
		shinobiChart.addSeries(barSeries1);
		
		yAxis1 = new NumberAxis();
		yAxis1.enableGesturePanning(true);
		yAxis1.enableGestureZooming(true);
        shinobiChart.setYAxis(yAxis1);
		
		shinobiChart.redrawChart();	
	}
	
	
	/**
	 * A non-static inner class, so the override can call the activity's getTickLabel. Each label
	 * is worked out against the current time whenever the axis formats it.
	 */
	private class RelativeDateTimeAxis extends DateTimeAxis{

		@Override
		public String getFormattedString(final Date value){
			return getTickLabel(value);
		}
	}
	// Replaces the current chart contents with a numeric line series
	private void swapToNumberSeries(){
		
		// Series and both kinds of axes are all removed so that the date axes do not stay under
		// the integer x values added below.
		List<Series<?>>series = shinobiChart.getSeries();
		for(Series s:series){
			shinobiChart.removeSeries(s);
		}
		List<Axis<?,?>>axes = shinobiChart.getAllXAxes();
		for(Axis a:axes){
			shinobiChart.removeXAxis(a);
		}
		axes = shinobiChart.getAllYAxes();
		for(Axis a: axes){
			shinobiChart.removeYAxis(a);
		}
		
		if(shinobiChart == null)Log.i("slug","shinobi is nul");
		if(series1 == null)Log.i("slug","series is null");

		
		
        series2 = new LineSeries();
        LineSeriesStyle style1 = series2.getStyle();
        style1.setFillStyle(SeriesStyle.FillStyle.GRADIENT);

		// Only the area colour takes a new RGB; the other three repeat the RGB used by the date
		// charts.
		style1.setAreaColor(Color.argb(179, 194, 251, 95));
		style1.setAreaColorGradient(Color.argb(255, 94, 51, 95));
		style1.setAreaColorBelowBaseline(Color.argb(179, 94, 51, 95));
		style1.setAreaColorGradientBelowBaseline(Color.argb(255, 94, 51, 95));

		SimpleDataAdapter<Integer, Integer> dataAdapter1 = new SimpleDataAdapter<Integer, Integer>();
		
		// Counts down from 40, so points arrive with falling x: first (80, 40), last (2, 1). Every
		// x is even and y is x / 2.
		for(int i=40; i>0; i--){
			dataAdapter1.add(new DataPoint<Integer, Integer>(i*2, i));
		}
		
   
        
		yAxis2 = new NumberAxis();
		yAxis2.enableGesturePanning(true);
		yAxis2.enableGestureZooming(true);
        shinobiChart.setYAxis(yAxis2);
		
        xAxis2 = new NumberAxis();
        xAxis2.enableGesturePanning(true);
        xAxis2.enableGestureZooming(true);
        shinobiChart.setXAxis(xAxis2);
        series2.setDataAdapter(dataAdapter1);
		shinobiChart.addSeries(series2);
		shinobiChart.redrawChart();		
	}

	
	
	
	
	/**
	 * Maps a tick date to a label relative to now. It returns "Today" for the same local calendar
	 * date and a short weekday within Constants.WEEK_INTERVAL seconds on either side. Otherwise it
	 * returns month/day, adding a two-digit year when the year differs from now's year.
	 */
	private String getTickLabel(final Date value){
		
		DateTime t = new DateTime(value);
		
		DateTime now = DateTime.now();
		
		DateTimeFormatter dayOfWeek = DateTimeFormat.forPattern("E");
		DateTimeFormatter dateNoYear = DateTimeFormat.forPattern("M/dd");
		DateTimeFormatter dateWithYear = DateTimeFormat.forPattern("M/dd/YY");
		
		int secs;
		
		String label;
		
		DateTimeFormatter f;
		
		
		// secondsBetween is negative for dates after now; taking the absolute value treats future
		// dates the same as past ones.
		Seconds s = Seconds.secondsBetween(t, now);
		
		secs = s.getSeconds();
		secs = (secs < 0)? -secs:secs;
		
		// The calendar-date test comes before the seconds test. A tick at 23:59 yesterday, viewed
		// at 00:01 today, is two minutes away yet shows a weekday, while any tick from earlier
		// today shows "Today".
		if(t.toLocalDate().isEqual(now.toLocalDate())){
			label = "Today";
		}
		else{

			if(secs <= Constants.WEEK_INTERVAL){
				f = dayOfWeek;
			}
			else{
				// A date more than a week away but in the current year leaves out the year.
				if(t.getYear() == now.getYear()){
					f = dateNoYear;
				}
				else{
					f = dateWithYear;
				}
			}
			
			label = t.toString(f);
			
		}
		
		return label;
		
	}
	
	
	
	
}
