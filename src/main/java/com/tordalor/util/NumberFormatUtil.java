/*
 * Creates and caches shared NumberFormat instances in static fields on first use, so each one
 * reflects the default locale at the time it was first requested. Because the cached instances are
 * returned as they are, a setting changed by one caller is seen by every later caller.
 * valueFormattingOptionsForMetric builds an options map from a metric's currency symbol and
 * precision.
 */
package com.tordalor.util;

import com.tordalor.api.models.Metric;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;

public class NumberFormatUtil {
    private static NumberFormat _decimalNumberFormatter;

    private static NumberFormat _percentNumberFormatter;

    private static NumberFormat _currencyFormatter;

    public static NumberFormat decimalNumberFormatter() {
        if (_decimalNumberFormatter == null) {
            _decimalNumberFormatter = decimalNumberFormatterWithFractionDigits(3);
        }
        return _decimalNumberFormatter;
    }

    /**
     * Returns a new instance on each call, so the result is not cached; with 3 digits, 1.23456
     * formats as "1.235".
     */
    public static NumberFormat decimalNumberFormatterWithFractionDigits(int fractionDigits) {
        NumberFormat formatter = DecimalFormat.getNumberInstance();
        formatter.setMaximumFractionDigits(fractionDigits);
        return formatter;
    }

    public static NumberFormat percentNumberFormatter() {
        if (_percentNumberFormatter == null) {
            _percentNumberFormatter = NumberFormat.getPercentInstance();
            // Percent formatting multiplies by 100, so 0.123456 shows as "12.3456%" with these
            // four fraction digits.
            _percentNumberFormatter.setMaximumFractionDigits(4);
        }
        return _percentNumberFormatter;
    }

    public static NumberFormat currencyFormatter() {
        if (_currencyFormatter == null) {
            _currencyFormatter = NumberFormat.getCurrencyInstance();
        }
        return _currencyFormatter;
    }

    private static DecimalFormat _humanThousandsFormatter;

    public static DecimalFormat humanThousandsFormatter() {
        if (_humanThousandsFormatter == null) {
            // The pattern groups thousands and keeps no fraction digits, so 1234567.8 formats as
            // "1,234,568" using the default locale's symbols.
            _humanThousandsFormatter = new DecimalFormat("#,###,###");
        }
        return _humanThousandsFormatter;
    }

    /**
     * Each key is added only when it has a usable value, so a metric with a blank symbol and a
     * precision of 0 or less gives an empty map.
     */
    public static HashMap<String, String> valueFormattingOptionsForMetric(Metric metric) {
        HashMap<String, String> options = new HashMap<>();
        if (!TextUtil.isBlank(metric.currencySymbol)) {
            options.put("customCurrencySymbol", metric.currencySymbol);
        }
        if (metric.precision > 0) {
            options.put("decimalPrecision", String.valueOf(metric.precision));
        }

        return options;
    }
}
