/*
 * Stand-in for ShinobiCharts' ChartView (com.shinobicontrols.charts), replacing the commercial
 * ShinobiCharts library: a plain View, usable in layouts by class name, that owns a ShinobiChart
 * and draws it simply (backgrounds, title, y gridlines, tick labels, then each series as a line,
 * columns or candles over the range of all points).
 */
package com.shinobicontrols.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Draws the owned ShinobiChart on each onDraw by painting the backgrounds, then the title, which
 * can shrink the plot rectangle, and then cutting room for tick labels from the bottom, right and
 * top. The x and y ranges cover all points of each series that has an adapter, using low and high
 * for multi-value points. A NumberAxis default range replaces the y range, and any non-line series
 * widens x by half a slot at each end. A flat range is widened by one on each side. Only the first
 * x axis and the first y axis are drawn. The y axis gets five evenly spaced labels, and the x axis
 * gets the same unless the axis supplies its own tick values. When no series has points, nothing
 * is drawn past the plot background.
 */
public class ChartView extends View {
    private static final int LABEL_COUNT = 5;

    private final ShinobiChart mChart = new ShinobiChart(this);
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public ChartView(Context context) {
        super(context);
    }

    public ChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShinobiChart getShinobiChart() {
        return mChart;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        ChartStyle style = mChart.getStyle();
        canvas.drawColor(style.backgroundColor);
        canvas.drawColor(style.canvasBackgroundColor);

        RectF plot = new RectF(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        drawTitle(canvas, plot);

        Axis<?, ?> xAxis = mChart.mXAxes.isEmpty() ? null : mChart.mXAxes.get(0);
        Axis<?, ?> yAxis = mChart.mYAxes.isEmpty() ? null : mChart.mYAxes.get(0);
        TickStyle xTicks = (xAxis != null) ? xAxis.getStyle().getTickStyle() : new TickStyle();
        TickStyle yTicks = (yAxis != null) ? yAxis.getStyle().getTickStyle() : new TickStyle();
        plot.bottom -= sp(xTicks.labelTextSize) * 1.6f;
        plot.right -= sp(yTicks.labelTextSize) * 4f;
        plot.top += sp(yTicks.labelTextSize) / 2;

        mPaint.setShader(null);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(style.plotAreaBackgroundColor);
        canvas.drawRect(plot, mPaint);

        double[] x = {Double.MAX_VALUE, -Double.MAX_VALUE};
        double[] y = {Double.MAX_VALUE, -Double.MAX_VALUE};
        int maxPoints = 0;
        for (Series<?> series : mChart.mSeries) {
            if (series.dataAdapter == null) {
                continue;
            }
            maxPoints = Math.max(maxPoints, series.dataAdapter.points.size());
            for (DataPoint<?, ?> point : series.dataAdapter.points) {
                extend(x, toDouble(point.getX()));
                if (point instanceof MultiValueDataPoint) {
                    extend(y, ((MultiValueDataPoint<?, ?>) point).low);
                    extend(y, ((MultiValueDataPoint<?, ?>) point).high);
                } else {
                    extend(y, toDouble(point.getY()));
                }
            }
        }
        if (maxPoints == 0) {
            return;
        }
        if (yAxis instanceof NumberAxis && ((NumberAxis) yAxis).defaultRange != null) {
            y[0] = ((NumberAxis) yAxis).defaultRange.min;
            y[1] = ((NumberAxis) yAxis).defaultRange.max;
        }
        // Columns and candles need half a slot of room at each end.
        boolean hasBars = false;
        for (Series<?> series : mChart.mSeries) {
            hasBars |= !(series instanceof LineSeries);
        }
        double slot = (x[1] - x[0]) / Math.max(1, maxPoints - 1);
        if (hasBars) {
            x[0] -= (slot > 0 ? slot : 1) / 2;
            x[1] += (slot > 0 ? slot : 1) / 2;
        }
        if (x[1] == x[0]) { x[0] -= 1; x[1] += 1; }
        if (y[1] == y[0]) { y[0] -= 1; y[1] += 1; }

        if (yAxis != null) {
            drawYAxis(canvas, plot, yAxis, y);
        }
        if (xAxis != null) {
            drawXAxis(canvas, plot, xAxis, x);
        }
        float barWidth = (float) (plot.width() / (maxPoints + 1) * 0.7f);
        for (Series<?> series : mChart.mSeries) {
            if (series.dataAdapter != null) {
                drawSeries(canvas, plot, series, x, y, barWidth);
            }
        }
    }

    private void drawTitle(Canvas canvas, RectF plot) {
        String title = mChart.getTitle();
        if (title == null || title.length() == 0) {
            return;
        }
        MainTitleStyle titleStyle = mChart.getTitleStyle();
        mPaint.setShader(null);
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(titleStyle.textColor);
        mPaint.setTextSize(sp(titleStyle.textSize));
        mPaint.setTextAlign(Paint.Align.CENTER);
        float padding = dp(titleStyle.padding);
        float band = mPaint.getTextSize() * 1.2f + 2 * padding;
        if (titleStyle.position == Title.Position.BOTTOM_OR_LEFT) {
            canvas.drawText(title, plot.centerX(), plot.bottom - padding - mPaint.descent(), mPaint);
            if (!titleStyle.overlapsChart) {
                plot.bottom -= band;
            }
        } else {
            canvas.drawText(title, plot.centerX(), plot.top + padding - mPaint.ascent(), mPaint);
            if (!titleStyle.overlapsChart) {
                plot.top += band;
            }
        }
    }

    private void drawYAxis(Canvas canvas, RectF plot, Axis<?, ?> axis, double[] range) {
        GridlineStyle grid = axis.getStyle().getGridlineStyle();
        TickStyle ticks = axis.getStyle().getTickStyle();
        mPaint.setTextSize(sp(ticks.labelTextSize));
        mPaint.setTextAlign(Paint.Align.LEFT);
        for (int i = 0; i < LABEL_COUNT; i++) {
            double value = range[0] + (range[1] - range[0]) * i / (LABEL_COUNT - 1);
            float py = mapY(plot, range, value);
            if (grid.gridlinesShown) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(dp(grid.lineWidth));
                mPaint.setColor(grid.lineColor);
                canvas.drawLine(plot.left, py, plot.right, py, mPaint);
            }
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(ticks.labelColor);
            canvas.drawText(axis.labelFor(value), plot.right + dp(4), py - (mPaint.ascent() + mPaint.descent()) / 2, mPaint);
        }
    }

    private void drawXAxis(Canvas canvas, RectF plot, Axis<?, ?> axis, double[] range) {
        TickStyle ticks = axis.getStyle().getTickStyle();
        List<Double> values = axis.tickValues(range[0], range[1]);
        if (values == null) {
            values = new ArrayList<Double>();
            for (int i = 0; i < LABEL_COUNT; i++) {
                values.add(range[0] + (range[1] - range[0]) * (i + 0.5) / LABEL_COUNT);
            }
        }
        mPaint.setTextSize(sp(ticks.labelTextSize));
        mPaint.setTextAlign(Paint.Align.CENTER);
        float lastRight = -Float.MAX_VALUE;
        for (Double value : values) {
            float px = mapX(plot, range, value);
            String label = axis.labelFor(value);
            float half = mPaint.measureText(label) / 2;
            // Labels that would overlap the previous one are skipped.
            if (px < plot.left || px > plot.right || px - half < lastRight) {
                continue;
            }
            lastRight = px + half + dp(4);
            if (ticks.majorTicksShown) {
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(dp(1));
                mPaint.setColor(ticks.lineColor);
                canvas.drawLine(px, plot.bottom, px, plot.bottom + dp(3), mPaint);
            }
            mPaint.setStyle(Paint.Style.FILL);
            mPaint.setColor(ticks.labelColor);
            canvas.drawText(label, px, plot.bottom - mPaint.ascent() + dp(2), mPaint);
        }
    }

    private void drawSeries(Canvas canvas, RectF plot, Series<?> series, double[] x, double[] y, float barWidth) {
        List<? extends DataPoint<?, ?>> points = series.dataAdapter.points;
        if (series instanceof LineSeries) {
            LineSeriesStyle style = ((LineSeries) series).getStyle();
            Path line = new Path();
            for (int i = 0; i < points.size(); i++) {
                float px = mapX(plot, x, toDouble(points.get(i).getX()));
                float py = mapY(plot, y, toDouble(points.get(i).getY()));
                if (i == 0) {
                    line.moveTo(px, py);
                } else {
                    line.lineTo(px, py);
                }
            }
            if (style.fillStyle != null && !points.isEmpty()) {
                Path area = new Path(line);
                area.lineTo(mapX(plot, x, toDouble(points.get(points.size() - 1).getX())), plot.bottom);
                area.lineTo(mapX(plot, x, toDouble(points.get(0).getX())), plot.bottom);
                area.close();
                fill(style, plot.top, plot.bottom);
                canvas.drawPath(area, mPaint);
            }
            mPaint.setShader(null);
            mPaint.setStyle(Paint.Style.STROKE);
            mPaint.setStrokeWidth(dp(style.areaLineWidth));
            mPaint.setColor(style.areaLineColor);
            canvas.drawPath(line, mPaint);
        } else if (series instanceof ColumnSeries) {
            ColumnSeriesStyle style = ((ColumnSeries) series).getStyle();
            float base = mapY(plot, y, Math.max(y[0], Math.min(y[1], 0)));
            for (DataPoint<?, ?> point : points) {
                float px = mapX(plot, x, toDouble(point.getX()));
                float py = mapY(plot, y, toDouble(point.getY()));
                RectF bar = new RectF(px - barWidth / 2, Math.min(py, base), px + barWidth / 2, Math.max(py, base));
                fill(style, bar.top, bar.bottom);
                canvas.drawRect(bar, mPaint);
                if (style.lineShown) {
                    mPaint.setShader(null);
                    mPaint.setStyle(Paint.Style.STROKE);
                    mPaint.setStrokeWidth(dp(1));
                    mPaint.setColor(style.lineColor);
                    canvas.drawRect(bar, mPaint);
                }
            }
        } else if (series instanceof CandlestickSeries) {
            CandlestickSeriesStyle style = ((CandlestickSeries) series).getStyle();
            for (DataPoint<?, ?> p : points) {
                if (!(p instanceof MultiValueDataPoint)) {
                    continue;
                }
                MultiValueDataPoint<?, ?> point = (MultiValueDataPoint<?, ?>) p;
                float px = mapX(plot, x, toDouble(point.getX()));
                boolean rising = point.close >= point.open;
                int color = rising ? style.risingColor : style.fallingColor;
                int gradient = rising ? style.risingColorGradient : style.fallingColorGradient;
                mPaint.setShader(null);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeWidth(dp(1));
                mPaint.setColor(color);
                canvas.drawLine(px, mapY(plot, y, point.high), px, mapY(plot, y, point.low), mPaint);
                RectF body = new RectF(px - barWidth / 2, mapY(plot, y, Math.max(point.open, point.close)),
                        px + barWidth / 2, mapY(plot, y, Math.min(point.open, point.close)));
                mPaint.setStyle(Paint.Style.FILL);
                mPaint.setShader(new LinearGradient(0, body.top, 0, body.bottom, color, gradient, Shader.TileMode.CLAMP));
                canvas.drawRect(body, mPaint);
                mPaint.setShader(null);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setColor(style.outlineColor);
                canvas.drawRect(body, mPaint);
            }
        }
        mPaint.setShader(null);
    }

    /** Sets the paint to fill with the style's area colour, as a gradient from top to bottom when asked. */
    private void fill(SeriesStyle style, float top, float bottom) {
        mPaint.setStyle(Paint.Style.FILL);
        mPaint.setColor(style.areaColor);
        if (style.fillStyle == SeriesStyle.FillStyle.GRADIENT && bottom > top) {
            mPaint.setShader(new LinearGradient(0, top, 0, bottom, style.areaColor, style.areaColorGradient,
                    Shader.TileMode.CLAMP));
        } else {
            mPaint.setShader(null);
        }
    }

    private static void extend(double[] range, double value) {
        range[0] = Math.min(range[0], value);
        range[1] = Math.max(range[1], value);
    }

    private static double toDouble(Object value) {
        if (value instanceof Date) {
            return ((Date) value).getTime();
        }
        return (value instanceof Number) ? ((Number) value).doubleValue() : 0;
    }

    private static float mapX(RectF plot, double[] range, double value) {
        return (float) (plot.left + (value - range[0]) / (range[1] - range[0]) * plot.width());
    }

    private static float mapY(RectF plot, double[] range, double value) {
        return (float) (plot.bottom - (value - range[0]) / (range[1] - range[0]) * plot.height());
    }

    private float dp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value, getResources().getDisplayMetrics());
    }

    private float sp(float value) {
        return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, value, getResources().getDisplayMetrics());
    }
}
