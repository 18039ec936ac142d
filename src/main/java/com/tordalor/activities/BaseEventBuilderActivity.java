/*
 * Shared helpers for event-builder screens. One helper runs a RenderScript kernel over a bitmap
 * and sets the result as a view background. The other two hand value parsing to
 * MetricValueSanitizer.
 */
package com.tordalor.activities;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.view.View;

import com.tordalor.ScriptC_dim;
import com.tordalor.events.MetricValueChange;
import com.tordalor.util.MetricValueSanitizer;

public class BaseEventBuilderActivity extends BaseActionBarActivity {
    protected Bitmap dimWithRenderscript(Bitmap bmp) {
        RenderScript rs = RenderScript.create(this);
        ScriptC_dim dimScript = new ScriptC_dim(rs);
        dimScript.set_dimmingValue(.6f);

        Allocation input = Allocation.createFromBitmap(rs, bmp, Allocation.MipmapControl.MIPMAP_NONE, Allocation.USAGE_SCRIPT);
        // The output allocation takes the input's type, so it has the same size and element layout
        // as the bitmap. That is what lets copyTo write the result straight back into it.
        Allocation output = Allocation.createTyped(rs, input.getType());

        dimScript.forEach_dim(input, output);
        // The result goes into the bitmap that was passed in, so the caller's bitmap is changed
        // and returned as the same object.
        output.copyTo(bmp);
        rs.destroy();
        return bmp;
    }

    protected void dimAndSetAsBackground(Bitmap bitmap, View view) {
        Bitmap bmp = dimWithRenderscript(bitmap);
        Drawable drawable = new BitmapDrawable(this.getResources(), bmp);
        view.setBackground(drawable);
    }

    protected String extractKindFromInferredValueType(MetricValueChange value) {
        return MetricValueSanitizer.extractKindFromInferredValueType(value.inferredValueType);
    }

    protected MetricValueChange getValue(String initialValue) {
        return MetricValueSanitizer.inferValueChange(initialValue);
    }

}
