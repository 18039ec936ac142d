/*
 * Stand-in for the RenderScript support library's context (android.support.v8.renderscript),
 * replacing renderscript-v8 and its native runtime: scripts here run in plain Java over Bitmap
 * pixels, so the context holds nothing.
 */
package android.support.v8.renderscript;

import android.content.Context;

public class RenderScript {

    private RenderScript() {
    }

    public static RenderScript create(Context context) {
        return new RenderScript();
    }

    public void destroy() {
    }
}
