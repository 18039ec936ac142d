package com.tordalor.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;

/**
 * Bitmap helpers. blur and dim are used as Picasso transformations: when they return a new bitmap
 * they recycle the one they were given, as Picasso requires.
 */
public class BitmapUtil {

    /**
     * Box blur of the given radius in pixels, done once across and once down. Returns a new
     * bitmap and recycles the source; a radius under 1 returns the source unchanged.
     */
    public static Bitmap blur(Context context, Bitmap source, float radius) {
        int r = Math.round(radius);
        if (r < 1) {
            return source;
        }
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        int[] transposed = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);

        // Each pass blurs the rows and writes them out as columns, so the second pass blurs the
        // original columns and turns the image back the right way round.
        blurRowsAndTranspose(pixels, transposed, width, height, r);
        blurRowsAndTranspose(transposed, pixels, height, width, r);

        Bitmap result = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        source.recycle();
        return result;
    }

    private static void blurRowsAndTranspose(int[] in, int[] out, int width, int height, int r) {
        int div = 2 * r + 1;
        for (int y = 0; y < height; y++) {
            int row = y * width;
            int alpha = 0, red = 0, green = 0, blue = 0;
            // Pixels beyond the edges repeat the edge pixel.
            for (int i = -r; i <= r; i++) {
                int p = in[row + Math.min(Math.max(i, 0), width - 1)];
                alpha += p >>> 24;
                red += (p >> 16) & 0xff;
                green += (p >> 8) & 0xff;
                blue += p & 0xff;
            }
            for (int x = 0; x < width; x++) {
                out[x * height + y] = ((alpha / div) << 24) | ((red / div) << 16) | ((green / div) << 8) | (blue / div);

                int leaving = in[row + Math.max(x - r, 0)];
                int entering = in[row + Math.min(x + r + 1, width - 1)];
                alpha += (entering >>> 24) - (leaving >>> 24);
                red += ((entering >> 16) & 0xff) - ((leaving >> 16) & 0xff);
                green += ((entering >> 8) & 0xff) - ((leaving >> 8) & 0xff);
                blue += (entering & 0xff) - (leaving & 0xff);
            }
        }
    }

    /**
     * Darkens the image: each color channel is multiplied by dimmingValue, so 0.6 keeps 60% of the
     * brightness. Returns a new bitmap and recycles the source.
     */
    public static Bitmap dim(Context context, Bitmap source, float dimmingValue) {
        int width = source.getWidth();
        int height = source.getHeight();
        int[] pixels = new int[width * height];
        source.getPixels(pixels, 0, width, 0, 0, width, height);

        for (int i = 0; i < pixels.length; i++) {
            int p = pixels[i];
            int red = (int) (((p >> 16) & 0xff) * dimmingValue);
            int green = (int) (((p >> 8) & 0xff) * dimmingValue);
            int blue = (int) ((p & 0xff) * dimmingValue);
            pixels[i] = (p & 0xff000000) | (red << 16) | (green << 8) | blue;
        }

        Bitmap result = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
        source.recycle();
        return result;
    }

    /**
     * Scales the source to fill newWidth x newHeight, keeping its aspect ratio, and crops what
     * overflows equally on both sides. Always returns a new bitmap; the source is left alone.
     */
    public static Bitmap scaleCenterCrop(Bitmap source, int newHeight, int newWidth) {
        int sourceWidth = source.getWidth();
        int sourceHeight = source.getHeight();

        float scale = Math.max((float) newWidth / sourceWidth, (float) newHeight / sourceHeight);
        float scaledWidth = scale * sourceWidth;
        float scaledHeight = scale * sourceHeight;
        float left = (newWidth - scaledWidth) / 2;
        float top = (newHeight - scaledHeight) / 2;
        RectF targetRect = new RectF(left, top, left + scaledWidth, top + scaledHeight);

        Bitmap result = Bitmap.createBitmap(newWidth, newHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(result);
        canvas.drawBitmap(source, null, targetRect, new Paint(Paint.FILTER_BITMAP_FLAG));
        return result;
    }

    /**
     * Decodes the image file so that its longer side is at most maxSide pixels, keeping the
     * aspect ratio. Smaller images come back at their own size; an unreadable file gives null.
     */
    public Bitmap resizedImageWithMaxSide(String absolutePath, int maxSide) {
        // Read the size first and decode at a power-of-two reduction, so a large photo never has
        // to be held in memory at full size.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(absolutePath, options);
        int longestSide = Math.max(options.outWidth, options.outHeight);

        options.inJustDecodeBounds = false;
        options.inSampleSize = 1;
        while (longestSide / (options.inSampleSize * 2) >= maxSide) {
            options.inSampleSize *= 2;
        }
        Bitmap bitmap = BitmapFactory.decodeFile(absolutePath, options);
        if (bitmap == null) {
            return null;
        }

        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if (Math.max(width, height) <= maxSide) {
            return bitmap;
        }
        float scale = (float) maxSide / Math.max(width, height);
        Bitmap resized = Bitmap.createScaledBitmap(bitmap,
                Math.max(1, Math.round(width * scale)), Math.max(1, Math.round(height * scale)), true);
        if (resized != bitmap) {
            bitmap.recycle();
        }
        return resized;
    }
}
