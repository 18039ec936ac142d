/*
 * Picasso transformation that scales and centre-crops each bitmap to a fixed size through
 * BitmapUtil, blurs the cropped result, then recycles the original input.
 */
package com.tordalor.picasso;

import android.content.Context;
import android.graphics.Bitmap;

import com.tordalor.util.BitmapUtil;
import com.squareup.picasso.Transformation;

public class ScaleCenterCropTransformation implements Transformation {

    private Context mContext;
    private final int width;
    private final int height;
    private final float blurRadius;

    public ScaleCenterCropTransformation(Context context, int width, int height, float blurRadius) {
        this.width = width;
        this.height = height;
        mContext = context;
        this.blurRadius = blurRadius;
    }

    @Override
    public Bitmap transform(Bitmap bitmap) {
        Bitmap result = BitmapUtil.scaleCenterCrop(
                bitmap, this.height, this.width);
        result = BitmapUtil.blur(mContext, result, this.blurRadius);
        // Picasso expects the input to be recycled when a new bitmap is returned; this check keeps
        // recycle from being called on a bitmap that is already recycled.
        if (!bitmap.isRecycled())
            bitmap.recycle();
        return result;
    }

    @Override
    public String key() {
        // The key covers both size and blur radius, so 100x50 with radius 3 gives
        // "scaleCenterCrop;w=100;h=50;blur=3.000000".
        return String.format("scaleCenterCrop;w=%d;h=%d;blur=%f",
                this.width, this.height, this.blurRadius);
    }
}
