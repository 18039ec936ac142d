/*
 * Stand-in for the RenderScript support library's Allocation (android.support.v8.renderscript),
 * replacing renderscript-v8: a plain array of ARGB pixels copied from and to Bitmaps.
 */
package android.support.v8.renderscript;

import android.graphics.Bitmap;

public class Allocation {
    public static final int USAGE_SCRIPT = 1;

    public enum MipmapControl {
        MIPMAP_NONE
    }

    private final Type mType;
    final int[] pixels;

    private Allocation(Type type) {
        mType = type;
        pixels = new int[type.x * type.y];
    }

    public static Allocation createFromBitmap(RenderScript rs, Bitmap bitmap, MipmapControl mips, int usage) {
        Allocation allocation = new Allocation(new Type(bitmap.getWidth(), bitmap.getHeight()));
        bitmap.getPixels(allocation.pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
        return allocation;
    }

    public static Allocation createTyped(RenderScript rs, Type type) {
        return new Allocation(type);
    }

    public Type getType() {
        return mType;
    }

    /** Writes the pixels into the bitmap, which must be mutable and of this allocation's size. */
    public void copyTo(Bitmap bitmap) {
        bitmap.setPixels(pixels, 0, mType.x, 0, 0, mType.x, mType.y);
    }
}
