/*
 * Stand-in for the RenderScript support library's Type (android.support.v8.renderscript),
 * replacing renderscript-v8: the width and height of a 2D allocation of ARGB pixels.
 */
package android.support.v8.renderscript;

public class Type {
    final int x;
    final int y;

    Type(int x, int y) {
        this.x = x;
        this.y = y;
    }
}
