/*
 * Draws small icon bitmaps in code with Canvas and Paint: a bar-graph icon and a line-graph icon
 * on a fixed 60 by 72 px canvas, a white-ringed checkmark circle, and a cross in a circle. The bar
 * graph, line graph and cross are stored in static fields after the first draw, and later calls
 * return that same Bitmap object. The checkmark is drawn anew on every call. The cached bitmaps
 * are shared, so drawing onto one changes it for every caller.
 */
package com.tordalor.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;

public class PaintCodeUtil {

    /**
     * The cross is cached on its first draw, so the width and height of that first call fix its
     * size and later size arguments are ignored.
     */
    private static Bitmap crossToRemove;
    private static Bitmap barGraph;
    private static Bitmap lineGraph;

    public static Bitmap drawBarGraph() {
        if (barGraph != null) {
            return barGraph;
        }

        int header_iconWidth = 60;
        int header_iconHeight = 72;

        // An ARGB_8888 bitmap starts fully transparent, so only the bars show.
        Bitmap bitmap = Bitmap.createBitmap(header_iconWidth, header_iconHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint barFill = new Paint();
        barFill.setColor(0xffffffff);

        float leftBarX = 1;
        float middleBarX = 22;
        float rightBarX = 42;
        // The bars are barWidth wide at x 1, 22 and 42 and span from the bottom edge (y 72) up to
        // y 22, 14 and 4, so they rise from left to right.
        float barWidth = 16;

        //// leftBarRectangle Drawing
        canvas.drawRect(leftBarX, header_iconHeight, leftBarX + barWidth, header_iconHeight - 50, barFill);

        //// MiddleBarRectangle Drawing
        canvas.drawRect(middleBarX, header_iconHeight, middleBarX + barWidth, header_iconHeight - 58, barFill);

        //// rightBarRectangle Drawing
        canvas.drawRect(rightBarX, header_iconHeight, rightBarX + barWidth, header_iconHeight - 68, barFill);

        barGraph = bitmap;
        return barGraph;
    }

    public static Bitmap drawLineGraph() {
        if (lineGraph != null) {
            return lineGraph;
        }

        int header_iconWidth = 60;
        int header_iconHeight = 72;
        // An alpha of 0x66 gives translucent white guide lines under the opaque chart line.
        int lineColor = 0x66ffffff;

        Bitmap bitmap = Bitmap.createBitmap(header_iconWidth, header_iconHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint lineFill = new Paint();
        lineFill.setColor(lineColor);

        // Five horizontal guide lines run from x 1 to the right edge at y 10, 22, 34, 46 and 58,
        // 12 px apart.
        float lineX1 = 1;

        //// Line1 Drawing
        canvas.drawLine(lineX1, 10, header_iconWidth, 10, lineFill);

        //// Line2 Drawing
        canvas.drawLine(lineX1, 22, header_iconWidth, 22, lineFill);

        //// Line3 Drawing
        canvas.drawLine(lineX1, 34, header_iconWidth, 34, lineFill);

        //// Line4 Drawing
        canvas.drawLine(lineX1, 46, header_iconWidth, 46, lineFill);

        //// Line5 Drawing
        canvas.drawLine(lineX1, 58, header_iconWidth, 58, lineFill);

        //// chartPath
        Paint chartPathFill = new Paint();
        chartPathFill.setColor(0xffffffff);
        chartPathFill.setStyle(Paint.Style.STROKE);
        chartPathFill.setStrokeCap(Paint.Cap.ROUND);
        chartPathFill.setStrokeWidth(3);
        // Anti-aliasing with round caps keeps the 3 px zigzag smooth at its corners and ends.
        chartPathFill.setAntiAlias(true);

        Path chartPath = new Path();
        // The chart line zigzags from the bottom left (6, 62) to the top right (54, 4) and is
        // drawn after the guide lines, so it lies on top of them.
        chartPath.moveTo(6, 62);
        chartPath.lineTo(15, 42);
        chartPath.lineTo(26, 52);
        chartPath.lineTo(34, 21);
        chartPath.lineTo(46, 34);
        chartPath.lineTo(54, 4);

        canvas.drawPath(chartPath, chartPathFill);

        lineGraph = bitmap;
        return lineGraph;
    }

    /**
     * Both circles take their radius from the width only and use integer halves, so for a width of
     * 29 the center x is 14 and the white disc's radius is 14, while the colored disc drawn over
     * it is 1 px smaller and leaves a 1 px white ring.
     */
    public static Bitmap drawCheckmarkCircleWithColor(int color, int width, int height, float density) {
        Bitmap checkmark = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(checkmark);

        Paint border = new Paint();
        border.setColor(0xffffffff);
        border.setStyle(Paint.Style.FILL);
        border.setStrokeCap(Paint.Cap.ROUND);
        border.setStrokeWidth(1);
        border.setAntiAlias(true);

        canvas.drawCircle(width/2, height/2, width/2, border);

        Paint circleFill = new Paint();
        circleFill.setColor(color);
        circleFill.setStyle(Paint.Style.FILL);
        circleFill.setStrokeWidth(1);
        circleFill.setAntiAlias(true);

        canvas.drawCircle(width/2, height/2, width/2 - 1, circleFill);

        Path checkPath = new Path();
        // Each path point is scaled by density, so the check keeps its proportions at any density,
        // and close() joins the last point back to the first to form a filled shape.
        checkPath.moveTo(6.5f*density,15.5f*density);
        checkPath.lineTo(8.5f*density,13.5f*density);
        checkPath.lineTo(12.5f*density,17.5f*density);
        checkPath.lineTo(20.5f*density,9.5f*density);
        checkPath.lineTo(22.5f*density,11.5f*density);
        checkPath.lineTo(12.5f*density,21.5f*density);
        checkPath.lineTo(5.5f*density,15.5f*density);
        checkPath.close();

        Paint checkPathPaint = new Paint();
        checkPathPaint.setColor(0xffffffff);
        checkPathPaint.setStyle(Paint.Style.FILL);
        checkPathPaint.setAntiAlias(true);

        canvas.drawPath(checkPath, checkPathPaint);

        // keep the drawing at reduced opacity
        int colour = 0x78000000;
        // DST_IN keeps the pixels already drawn and multiplies their alpha by 0x78 / 0xFF, which
        // is 120/255 or about 0.47.
        canvas.drawColor(colour, PorterDuff.Mode.DST_IN);
        return checkmark;
    }

    public static Bitmap drawCrossToRemove(int width, int height) {
        if (crossToRemove != null) {
            return crossToRemove;
        }

        // The first call's size fixes the cached bitmap.
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);

        Paint background = new Paint();
        background.setColor(0xffffffff);
        background.setStyle(Paint.Style.FILL);
        background.setStrokeCap(Paint.Cap.ROUND);
        background.setStrokeWidth(1);
        background.setAntiAlias(true);

        canvas.drawCircle(width/2, height/2, width/2, background);

        Paint foreground = new Paint();
        foreground.setColor(0xff444444);
        foreground.setStyle(Paint.Style.FILL);
        foreground.setStrokeCap(Paint.Cap.ROUND);
        foreground.setStrokeWidth(2);
        foreground.setAntiAlias(true);

        // The two strokes run diagonally between 30% and 70% of each side, truncated to whole
        // pixels, so a width of 40 gives x from 12 to 28.
        canvas.drawLine((int)(width * .3), (int)(height * .3), (int)(width * .7), (int)(height * .7), foreground);
        canvas.drawLine((int)(width * .7), (int)(height * .3), (int)(width * .3), (int)(height * .7), foreground);

        crossToRemove = bitmap;
        return crossToRemove;
    }
}
