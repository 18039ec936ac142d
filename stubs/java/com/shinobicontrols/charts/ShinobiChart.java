/*
 * Stand-in for the ShinobiCharts chart object (com.shinobicontrols.charts.ShinobiChart), replacing
 * the commercial ShinobiCharts library. Written from this app's callers: the chart keeps its axes,
 * series and styles, ChartView draws them, and requestSnapshot draws the view into a Bitmap.
 */
package com.shinobicontrols.charts;

import android.graphics.Bitmap;
import android.graphics.Canvas;

import java.util.ArrayList;
import java.util.List;

public class ShinobiChart {

    public interface OnSnapshotDoneListener {
        void onSnapshotDone(Bitmap bitmap);
    }

    private final ChartView mView;
    private OnSnapshotDoneListener mSnapshotListener;
    private ChartStyle mStyle = new ChartStyle();
    private MainTitleStyle mTitleStyle = new MainTitleStyle();
    private String mTitle;
    final List<Axis<?, ?>> mXAxes = new ArrayList<Axis<?, ?>>();
    final List<Axis<?, ?>> mYAxes = new ArrayList<Axis<?, ?>>();
    final List<Series<?>> mSeries = new ArrayList<Series<?>>();

    ShinobiChart(ChartView view) {
        mView = view;
    }

    public String getInfo() {
        return "ShinobiCharts stand-in";
    }

    public void setOnSnapshotDoneListener(OnSnapshotDoneListener listener) {
        mSnapshotListener = listener;
    }

    /**
     * Draws the chart view as it stands now into a new bitmap and hands it to the listener.
     */
    public void requestSnapshot() {
        if (mSnapshotListener == null) {
            return;
        }
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, mView.getWidth()), Math.max(1, mView.getHeight()),
                Bitmap.Config.ARGB_8888);
        mView.draw(new Canvas(bitmap));
        mSnapshotListener.onSnapshotDone(bitmap);
    }

    public void redrawChart() {
        mView.invalidate();
    }

    public ChartStyle getStyle() {
        return mStyle;
    }

    public void setStyle(ChartStyle style) {
        mStyle = style;
    }

    public MainTitleStyle getTitleStyle() {
        return mTitleStyle;
    }

    public void setTitleStyle(MainTitleStyle titleStyle) {
        mTitleStyle = titleStyle;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    /** Makes the axis the chart's only x axis. */
    public void setXAxis(Axis<?, ?> axis) {
        mXAxes.clear();
        mXAxes.add(axis);
    }

    /** Makes the axis the chart's only y axis. */
    public void setYAxis(Axis<?, ?> axis) {
        mYAxes.clear();
        mYAxes.add(axis);
    }

    /** A copy, so callers may remove axes while walking it. */
    public List<Axis<?, ?>> getAllXAxes() {
        return new ArrayList<Axis<?, ?>>(mXAxes);
    }

    public List<Axis<?, ?>> getAllYAxes() {
        return new ArrayList<Axis<?, ?>>(mYAxes);
    }

    public void removeXAxis(Axis<?, ?> axis) {
        mXAxes.remove(axis);
    }

    public void removeYAxis(Axis<?, ?> axis) {
        mYAxes.remove(axis);
    }

    public void addSeries(Series<?> series) {
        mSeries.add(series);
    }

    /** A copy, so callers may remove series while walking it. */
    public List<Series<?>> getSeries() {
        return new ArrayList<Series<?>>(mSeries);
    }

    public void removeSeries(Series<?> series) {
        mSeries.remove(series);
    }
}
