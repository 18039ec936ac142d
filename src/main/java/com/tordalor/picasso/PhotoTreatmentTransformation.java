/*
 * Builds Picasso transformations that lay a photo treatment over a loaded image: a darkening pass
 * over the source for tiles, a two-colour gradient, or a flat colour fill. transform checks these
 * in a fixed order, and each step that applies replaces the earlier result, so a flat colour wins
 * over a gradient, which wins over darkening. The gradient and flat colour steps ignore the source
 * and paint a new tile-sized bitmap. Paints and canvases are held per thread, so concurrent
 * transform calls on one instance never share drawing objects.
 */
package com.tordalor.picasso;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RadialGradient;
import android.graphics.RectF;
import android.graphics.Shader;

import com.tordalor.api.models.PhotoTreatment;
import com.squareup.picasso.Transformation;

public class PhotoTreatmentTransformation implements Transformation {

    private static final String TAG = "PhotoTreatmentTrx";

    private PhotoTreatment mPhotoTreatment;
    private boolean mIsTile = false;

    private int mTileWidth;
    private int mTileHeight;

    /**
     * Each ThreadLocal creates its object on first use in a thread and reuses it afterwards; the
     * canvas is pointed at a fresh bitmap on every draw.
     */
    private ThreadLocal<Paint> darkeningGradientPaintLocal = new ThreadLocal<Paint>() {
        protected Paint initialValue() {
            return new Paint();
        }
    };

    private ThreadLocal<Paint> flatColorPaintLocal = new ThreadLocal<Paint>() {
        protected Paint initialValue() {
            return new Paint();
        }
    };

    private ThreadLocal<Canvas> flatColorCanvasLocal = new ThreadLocal<Canvas>() {
        protected Canvas initialValue() {
            return new Canvas();
        }
    };

    private ThreadLocal<Canvas> gradientCanvasLocal = new ThreadLocal<Canvas>() {
        protected Canvas initialValue() {
            return new Canvas();
        }
    };

    private ThreadLocal<Paint> gradientPaintLocal = new ThreadLocal<Paint>() {
        protected Paint initialValue() {
            return new Paint();
        }
    };

    private ThreadLocal<Canvas> darkeningGradientCanvasLocal = new ThreadLocal<Canvas>() {
        protected Canvas initialValue() {
            return new Canvas();
        }
    };

    private ThreadLocal<Paint> darkeningGradientSmallAlphaPaint = new ThreadLocal<Paint>() {
        protected Paint initialValue() {
            Paint paint = new Paint();
            // Black at alpha 0x72 (about 45% opacity), laid over the whole image for small tiles.
            paint.setColor(0x72000000);
            paint.setStyle(Paint.Style.FILL);

            return paint;
        }
    };

    private ThreadLocal<Paint> darkeningGradientLargeAlphaPaint = new ThreadLocal<Paint>() {
        protected Paint initialValue() {
            Paint paint = new Paint();
            // Black at alpha 0x26 (about 15% opacity), used for large tiles, which also get the
            // bottom gradient.
            paint.setColor(0x26000000);
            paint.setStyle(Paint.Style.FILL);

            return paint;
        }
    };


    public PhotoTreatmentTransformation(PhotoTreatment photoTreatment, boolean isTile,
                                        int tileWidth, int tileHeight) {
        this.mPhotoTreatment = photoTreatment;
        this.mIsTile = isTile;
        this.mTileHeight = tileHeight;
        this.mTileWidth = tileWidth;
    }

    /**
     * The width and height set here size the generated bitmaps and appear in key, so set them
     * before Picasso asks for the key or cached results will not match.
     */
    public void setHeight(int height) {
        mTileHeight = height;
    }

    public void setWidth(int width) {
        mTileWidth = width;
    }

    @Override
    public Bitmap transform(Bitmap source) {
        Bitmap result = null;

        // Darkening applies only to tiles, and its result is replaced if a gradient or flat colour
        // step follows.
        if (mIsTile && mPhotoTreatment.drawDarkeningGradient) {
            result = drawDarkeningGradient(source);
        }

        if ((mPhotoTreatment.hasGradientColor1() && mPhotoTreatment.hasGradientColor2())) {
            result = drawPhotoTreatmentGradient();
        }

        if (mPhotoTreatment.hasFlatColor()) {
            result = drawFlatColor();
        }

        // With no treatment the source is returned unchanged. Otherwise the source is recycled,
        // because Picasso expects a transformation that returns a new bitmap to recycle its input.
        if (null == result) {
            result = source;
        } else {
            source.recycle();
        }

        return result;
    }

    @Override
    public String key() {
        // Combines the treatment's own key with the tile flag and size; for a treatment key K this
        // gives "photoTreatment:K:tile=true:300x200".
        return String.format("photoTreatment:%s:tile=%b:%dx%d", mPhotoTreatment.getTransformationKey(),
                mIsTile, mTileWidth, mTileHeight);
    }

    private Bitmap drawDarkeningGradient(Bitmap source) {
        Bitmap result;

        // Chooses the path by the configured tile height, though both helpers draw at the source
        // bitmap's own size. A height of exactly 100 takes the small path.
        if (mTileHeight <= 100) {
            result = makeSmallDarkeningGradient(source);
        } else {
            result = makeLargeDarkeningGradient(source);
        }
        return result;
    }

    private Bitmap drawPhotoTreatmentGradient() {

        Bitmap resultBitmap = Bitmap.createBitmap(mTileWidth, mTileHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = gradientCanvasLocal.get();
        Paint paint = gradientPaintLocal.get();
        canvas.setBitmap(resultBitmap);

        // Colours are stored without the '#'. parseColor throws IllegalArgumentException if the
        // prefixed string is not a valid colour.
        int startColor = Color.parseColor(String.format("#%s", mPhotoTreatment.gradientColor1));
        int endColor = Color.parseColor(String.format("#%s", mPhotoTreatment.gradientColor2));

        // An unknown gradientType leaves this null, so setShader clears any shader and the
        // rectangle is filled with the paint's plain colour.
        Shader gradient = null;
        if (mPhotoTreatment.gradientType.equals("vertical")) {
            gradient = new LinearGradient(0, 0, 0, mTileHeight,
                    startColor, endColor, Shader.TileMode.CLAMP);
        } else if (mPhotoTreatment.gradientType.equals("horizontal")){

            gradient = new LinearGradient(0, 0, mTileWidth, 0,
                    startColor, endColor, Shader.TileMode.CLAMP);
        } else if (mPhotoTreatment.gradientType.equals("radial")){

            // Integer division happens before the conversion to float, so a 301-pixel width
            // centres at 150, not 150.5.
            float centerX = mTileWidth / 2;
            float centerY = mTileHeight / 2;
            // The radius equals the shorter side, not half of it. On a 200x100 tile the centre is
            // (100,50), the end colour is reached at the left and right edges, and beyond that it
            // is clamped.
            int radius = Math.min(mTileWidth, mTileHeight);

            gradient = new RadialGradient(centerX, centerY, radius,
                    startColor, endColor, Shader.TileMode.CLAMP);
        }
        paint.setShader(gradient);
        canvas.drawRect(0, 0, mTileWidth, mTileHeight, paint);

        return resultBitmap;
    }

    private Bitmap drawFlatColor() {

        Paint p = flatColorPaintLocal.get();
        String hexColor = String.format("#%s", mPhotoTreatment.color);
        p.setColor(Color.parseColor(hexColor));

        Bitmap overlayBitmap = Bitmap.createBitmap(mTileWidth, mTileHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = flatColorCanvasLocal.get();
        canvas.setBitmap(overlayBitmap);
        canvas.drawRect(0, 0, mTileWidth, mTileHeight, p);

        return overlayBitmap;
    }

    private Bitmap makeSmallDarkeningGradient(Bitmap origBitmap) {
        int bitmapHeight = origBitmap.getHeight();
        int bitmapWidth = origBitmap.getWidth();

        Paint p = darkeningGradientPaintLocal.get();

        int tileY = bitmapHeight / 2;

        Bitmap overlayBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = darkeningGradientCanvasLocal.get();
        canvas.setBitmap(overlayBitmap);

        // Copies the source first, so the darkening sits on top of the photo rather than replacing
        // it.
        canvas.drawBitmap(origBitmap, 0, 0, null);

        if (mPhotoTreatment.darkenPhoto) {
            canvas.drawRect(new RectF(0, 0, bitmapWidth, bitmapHeight), darkeningGradientSmallAlphaPaint.get());
        }

        return overlayBitmap;
    }

    private Bitmap makeLargeDarkeningGradient(Bitmap origBitmap) {
        int bitmapHeight = origBitmap.getHeight();
        int bitmapWidth = origBitmap.getWidth();

        Paint p = darkeningGradientPaintLocal.get();

        // A height of 400 gives tileY 120, so the gradient runs from y 280 to 400 and fades from
        // transparent to black at alpha 0x77.
        int tileY = (int) (bitmapHeight * 0.30);

        Bitmap overlayBitmap = Bitmap.createBitmap(bitmapWidth, bitmapHeight, Bitmap.Config.ARGB_8888);
        Canvas canvas = darkeningGradientCanvasLocal.get();
        canvas.setBitmap(overlayBitmap);

        canvas.drawBitmap(origBitmap, 0, 0, null);

        if (mPhotoTreatment.darkenPhoto) {
            canvas.drawRect(new RectF(0, 0, bitmapWidth, bitmapHeight), darkeningGradientLargeAlphaPaint.get());
        }

        // Bottom gradient over the lower 30% of the image
        Shader shader = new LinearGradient(0, bitmapHeight - tileY, 0, bitmapHeight,
                0x00808080, 0x77000000, Shader.TileMode.CLAMP);
        p.setShader(shader);

        canvas.drawRect(0, bitmapHeight - tileY, bitmapWidth, bitmapHeight, p);

        return overlayBitmap;
    }

}
