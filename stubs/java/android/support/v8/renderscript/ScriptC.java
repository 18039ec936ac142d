/*
 * Stand-in for the RenderScript support library's ScriptC (android.support.v8.renderscript),
 * replacing renderscript-v8: base of the app's kernels, which run here as a per-pixel Java
 * function applied to each ARGB pixel of an input allocation, written to an output allocation.
 */
package android.support.v8.renderscript;

public abstract class ScriptC {

    /** A kernel body: takes one ARGB pixel, returns the output pixel. */
    protected interface PixelKernel {
        int apply(int argb);
    }

    protected ScriptC(RenderScript rs) {
    }

    protected void forEach(Allocation in, Allocation out, PixelKernel kernel) {
        for (int i = 0; i < in.pixels.length; i++) {
            out.pixels[i] = kernel.apply(in.pixels[i]);
        }
    }
}
