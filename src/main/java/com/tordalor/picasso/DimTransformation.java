/*
 * Picasso transformation that passes each bitmap to BitmapUtil.dim with the fixed value given at
 * construction.
 */
package com.tordalor.picasso;

import android.content.Context;
import android.graphics.Bitmap;

import com.tordalor.util.BitmapUtil;
import com.squareup.picasso.Transformation;

/**
 * Transformation to dim a photo image by the given dimming value.
 *
 */
public class DimTransformation implements Transformation {

    private Context context;
    private final float dimmingValue;


    public DimTransformation(Context context, float dimmingValue) {
        this.context = context;

        this.dimmingValue = dimmingValue;
    }

    @Override public Bitmap transform(Bitmap bitmap) {
        return BitmapUtil.dim(context, bitmap, dimmingValue);
    }

    @Override public String key() {
        // Two instances with the same value share cached results. For example, 0.4 yields
        // "dim:0.400000", while values that differ only beyond six decimals produce the same key.
        return String.format("dim:%f", dimmingValue);
    }

}
