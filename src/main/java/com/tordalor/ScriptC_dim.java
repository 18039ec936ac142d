/*
 * The app's dimming kernel. It replaces the class the RenderScript compiler generated from the
 * app's dim script, which is missing; it runs on the plain-Java ScriptC stand-in in
 * stubs/java/android/support/v8/renderscript. Each pixel's RGB is multiplied by the dimming value;
 * alpha is kept.
 */
package com.tordalor;

import android.support.v8.renderscript.Allocation;
import android.support.v8.renderscript.RenderScript;
import android.support.v8.renderscript.ScriptC;

public class ScriptC_dim extends ScriptC {
    private float mDimmingValue = 1f;

    public ScriptC_dim(RenderScript rs) {
        super(rs);
    }

    public void set_dimmingValue(float dimmingValue) {
        mDimmingValue = dimmingValue;
    }

    public void forEach_dim(Allocation ain, Allocation aout) {
        final float dim = mDimmingValue;
        forEach(ain, aout, new PixelKernel() {
            @Override
            public int apply(int argb) {
                int r = Math.min(255, (int) (((argb >> 16) & 0xff) * dim));
                int g = Math.min(255, (int) (((argb >> 8) & 0xff) * dim));
                int b = Math.min(255, (int) ((argb & 0xff) * dim));
                return (argb & 0xff000000) | (r << 16) | (g << 8) | b;
            }
        });
    }
}
