/*
 * Picasso transformation that blurs each loaded bitmap with a fixed radius through BitmapUtil.blur
 * and returns the helper's result.
 */
package com.tordalor.picasso;

import android.content.Context;
import android.graphics.Bitmap;

import com.tordalor.util.BitmapUtil;
import com.squareup.picasso.Transformation;

public class BlurTransformation implements Transformation {

    private Context mContext;
    private final float radius;

    public BlurTransformation(Context context, float radius) {
        this.radius = radius;
        mContext = context;
    }

    @Override public Bitmap transform(Bitmap bitmap) {
        return BitmapUtil.blur(mContext, bitmap, radius);
    }

    @Override public String key() {
        // Picasso caches results by this key, and %f prints six decimals, so a radius of 2.5 gives
        // "blur:2.500000".
        return String.format("blur:%f", radius);
    }
}
