/*
 * Lazily created singleton that loads typefaces from font files in the app's assets, using the
 * context captured on first use.
 */
package com.tordalor.util;

import android.content.Context;
import android.graphics.Typeface;

public class FontUtil {
    private static FontUtil instance;
    private Context context;
    private final String BOLD = "fonts/FuturaConExtraBold.ttf";

    private FontUtil(Context context) {
        this.context = context;
    }

    public static FontUtil getInstance(Context context) {
        // Only the first caller's context is kept and used for all later loads; context arguments
        // passed later are ignored.
        if (instance == null) {
            instance = new FontUtil(context);
        }
        return instance;
    }

    /**
     * Builds a new Typeface from the asset path on every call; nothing is cached here.
     */
    public Typeface getTypeFace(String location) {
        return Typeface.createFromAsset(context.getAssets(), location);
    }

    public Typeface getBoldFont() {
        return getTypeFace( BOLD );
    }

    /**
     * Loads the same light asset as getUltraLightFont.
     */
    public Typeface getMetricDetailDescriptionFont() {
        return Typeface.createFromAsset(context.getAssets(), "fonts/Nunito-Light.ttf");
    }

    public Typeface getUltraLightFont() {
        return Typeface.createFromAsset(context.getAssets(), "fonts/Nunito-Light.ttf");
    }
}
