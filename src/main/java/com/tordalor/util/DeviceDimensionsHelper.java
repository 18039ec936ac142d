package com.tordalor.util;

import android.content.Context;

public class DeviceDimensionsHelper {

    /**
     * Converts density-independent pixels to screen pixels for this device.
     */
    public static float convertDpToPixel(float dp, Context context) {
        return dp * context.getResources().getDisplayMetrics().density;
    }
}
