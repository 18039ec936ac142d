/*
 * Static helpers that turn a Metric's currency symbol and a PhotoTreatment's string fields into
 * formatting options, a gradient type, gradient colors and a solid color. The color helpers put a
 * leading '#' on the stored hex text before calling Color.parseColor.
 * photoTreatmentDrawsBackground combines them to ask whether any background fill is defined.
 */
package com.tordalor.util;

import android.graphics.Color;

import com.tordalor.api.models.Metric;
import com.tordalor.api.models.PhotoTreatment;
import com.tordalor.types.Gradient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AppearanceUtil {

    /**
     * Always returns a map, empty when the symbol is blank; the only key ever set is
     * customCurrencySymbol.
     */
    public static HashMap<String, String> valueFormattingOptionsForMetric( Metric metric ) {
        HashMap<String, String> options = new HashMap<String, String>();
        if ( ! TextUtil.isBlank( metric.currencySymbol )) {
            options.put( "customCurrencySymbol", metric.currencySymbol );
        }
        return options;
    }

    /**
     * Matching is exact and case-sensitive, so a blank value, an unknown value or a differently
     * cased one such as Horizontal yields NONE.
     */
    public static Gradient.Type backgroundGradientTypeForPhotoTreatment( PhotoTreatment photoTreatment ) {
        Gradient.Type gradientType;
        String gradientTypeString = photoTreatment.gradientType;
        if ( TextUtil.isBlank( gradientTypeString ) ) {
            gradientType = Gradient.Type.NONE;
        }
        else if ( gradientTypeString.equals( "horizontal" ) ) {
            gradientType = Gradient.Type.HORIZONTAL;
        }
        else if ( gradientTypeString.equals( "vertical" ) ) {
            gradientType = Gradient.Type.VERTICAL;
        }
        else if ( gradientTypeString.equals( "radial" ) ) {
            gradientType = Gradient.Type.RADIAL;
        }else {
            gradientType = Gradient.Type.NONE;
        }
        return gradientType;
    }

    /**
     * Returns null unless the type is a gradient and both colors are non-blank; otherwise returns
     * a two-element list in color1, color2 order.
     */
    public static List<Integer> backgroundGradientColorsForPhotoTreatment( PhotoTreatment photoTreatment ) {
        List<Integer> colors = null;
        Gradient.Type gradientType = backgroundGradientTypeForPhotoTreatment( photoTreatment );
        if ( gradientType != Gradient.Type.NONE ) {
            colors = new ArrayList<Integer>( 2 );
            String colorString1 = photoTreatment.gradientColor1;
            String colorString2 = photoTreatment.gradientColor2;
            if ( ( TextUtil.isBlank( colorString1 ) ) || ( TextUtil.isBlank( colorString2 ) ) ) {
                colors = null;
            }
            else {
                // The stored colors lack the leading '#' that Color.parseColor needs, e.g. ff8800
                // becomes #ff8800; text that parseColor cannot read makes it throw
                // IllegalArgumentException.
                colorString1 = String.format( "#%s", colorString1 );
                colorString2 = String.format( "#%s", colorString2 );
                colors.add( Color.parseColor( colorString1 ) );
                colors.add( Color.parseColor( colorString2 ) );
            }
        }
        return colors;
    }

    public static Integer backgroundColorForPhotoTreatment( PhotoTreatment photoTreatment ) {
        String colorString = photoTreatment.color;
        if ( TextUtil.isBlank( colorString ) ) {
            return null;
        }
        colorString = String.format( "#%s", colorString );
        return Color.parseColor( colorString );
    }

    /**
     * A null treatment gives false; otherwise the result is true when either a full gradient or a
     * solid color is defined, and any parse exception from those helpers passes through.
     */
    public static boolean photoTreatmentDrawsBackground( PhotoTreatment photoTreatment ) {
        boolean drawsBackground = false;

        if ( photoTreatment != null ) {
            boolean hasColorGradient = backgroundGradientColorsForPhotoTreatment( photoTreatment ) != null;
            boolean hasBackgroundColor = backgroundColorForPhotoTreatment( photoTreatment ) != null;
            drawsBackground =  hasBackgroundColor || hasColorGradient;
        }
        return drawsBackground;
    }


}
