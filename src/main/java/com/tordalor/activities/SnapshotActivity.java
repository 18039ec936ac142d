/*
 * Shows a background image and a small line chart. Five seconds after creation it asks the chart
 * for a snapshot, and when the chart returns the bitmap through onSnapshotDone, that bitmap
 * replaces the drawable in the image view. onCreate builds and redraws the chart and registers the
 * activity as snapshot listener before posting the delayed request. onDestroy withdraws any
 * request that is still pending.
 */
package com.tordalor.activities;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.tordalor.R;
import com.shinobicontrols.charts.ChartStyle;
import com.shinobicontrols.charts.ChartView;
import com.shinobicontrols.charts.DataAdapter;
import com.shinobicontrols.charts.DataPoint;
import com.shinobicontrols.charts.LineSeries;
import com.shinobicontrols.charts.NumberAxis;
import com.shinobicontrols.charts.ShinobiChart;
import com.shinobicontrols.charts.SimpleDataAdapter;

public class SnapshotActivity extends Activity implements ShinobiChart.OnSnapshotDoneListener{

		private ImageView imageView;
		private Handler handler;
		private ShinobiChart chart;
		
		/**
		 * Posted through handler from onCreate; it only asks for the bitmap, which arrives later
		 * in onSnapshotDone.
		 */
		private Runnable requestSnapshot = new Runnable() {
		    @Override
		    public void run() {
		        chart.requestSnapshot();
		    }    
		};
		
		@Override
		protected void onCreate(Bundle savedInstanceState) {
		    super.onCreate(savedInstanceState);
		    setContentView(R.layout.activity_snapshot);
		    imageView = (ImageView)findViewById(R.id.myimageview);
		    
		    Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.tech_map);
		    imageView.setImageBitmap(bm);

		    // Get the ShinobiChart object from the view.
		    ChartView chartView = (ChartView) findViewById(R.id.chart);
		    chart = chartView.getShinobiChart();
		    // Add data.
		    buildChart(chart);
		    // Force a redraw of the chart.
		    chart.redrawChart();
		    // Registered before the delayed request is posted, so the listener is in place by the
		    // time the snapshot completes.
		    chart.setOnSnapshotDoneListener(this);
		    handler = new Handler();
		    // Capture the snapshot after five seconds.
		    handler.postDelayed(requestSnapshot, 5000);	
		    Log.i("tester","Version = " + chart.getInfo());
		}
		
		
		private void buildChart(final ShinobiChart c) {
		    // Define x-axis
		    NumberAxis x = new NumberAxis();
		    x.enableGesturePanning(true);
		    // Define y-axis
		    NumberAxis y = new NumberAxis();
		    y.enableGesturePanning(true);
		    // Define series
		    LineSeries lineSeries = new LineSeries();
		    lineSeries.setDataAdapter(createLineData());
		    // Set x/y-axis and add series
		    c.setXAxis(x);
		    c.setYAxis(y);
		    c.addSeries(lineSeries);
		    
		    ChartStyle chartStyle = c.getStyle();
		    int transparent = getResources().getColor(android.R.color.transparent);
		    chartStyle.setCanvasBackgroundColor(transparent);
		    chartStyle.setBackgroundColor(transparent);
		    
		    // The style object came from this chart and was changed in place; it is then set back
		    // on the chart.
		    c.setStyle(chartStyle);
		}
		
		/**
		 * Seven points at x 0 to 6, with a dip to -2 at x = 3 between rises.
		 */
		private static DataAdapter<?, ?> createLineData() {
		    DataAdapter<Double, Double> data = new SimpleDataAdapter<Double, Double>();
		    data.add(new DataPoint<Double , Double>(0.0   ,0.5));
		    data.add(new DataPoint<Double , Double>(1.0   ,1.0));
		    data.add(new DataPoint<Double , Double>(2.0   ,3.0));
		    data.add(new DataPoint<Double , Double>(3.0   ,-2.0));
		    data.add(new DataPoint<Double , Double>(4.0   ,3.0));
		    data.add(new DataPoint<Double , Double>(5.0   ,4.0));
		    data.add(new DataPoint<Double , Double>(6.0   ,5.0));
		    return data;
		}

		@Override
		public void onSnapshotDone(Bitmap bm) {
		    imageView.setImageBitmap(bm);
		}

		@Override
		protected void onDestroy() {
		    // Removing the pending runnable keeps a snapshot request from reaching the chart if
		    // the activity is destroyed within the five seconds.
		    handler.removeCallbacks(requestSnapshot);
		    super.onDestroy();
		}
	
	
	
	
	
}
