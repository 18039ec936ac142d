/*
 * Turns free text typed by a user into a MetricValueChange. The value type is inferred from a
 * percent sign or the default locale's currency symbol, and the text is then stripped to digits
 * and parsed as a BigDecimal, with percentages scaled down by 100.
 * extractKindFromInferredValueType maps the type to a kind string, and getCurrencySymbol supplies
 * the symbol that the inference looks for.
 */
package com.tordalor.util;

import com.tordalor.api.models.MetricValue;
import com.tordalor.events.MetricValueChange;

import java.math.BigDecimal;
import java.util.Currency;
import java.util.Locale;

public class MetricValueSanitizer {

    public static MetricValueChange inferValueChange(String userInput) {
        MetricValueChange inferredValueChange = new MetricValueChange();

        // The percent check comes first, so an input holding both symbols, such as "$5%", is
        // treated as a percentage.
        if (userInput.contains("%")) {
            inferredValueChange.inferredValueType = MetricValue.ValueType.PERCENTAGE;
        } else if (userInput.contains(getCurrencySymbol())) {
            inferredValueChange.inferredValueType = MetricValue.ValueType.CURRENCY;
        } else {
            inferredValueChange.inferredValueType = MetricValue.ValueType.REAL;
        }

        // Everything except digits, dots, spaces and minus signs is dropped, commas included, so
        // "$1,250.50" becomes "1250.50".
        userInput = userInput.replaceAll("[^0-9. -]", "").trim();
        // Input with no digits left after stripping, such as "abc", leaves value unassigned.
        if (!TextUtil.isBlank(userInput)) {
            try {
                BigDecimal value = new BigDecimal(userInput);
                // For example, "12.5%" strips to "12.5" and becomes 0.125.
                if (inferredValueChange.inferredValueType != null
                        && inferredValueChange.inferredValueType == MetricValue.ValueType.PERCENTAGE) {
                    // dividing by 100 always terminates, so the exact quotient keeps the fraction
                    value = value.divide(BigDecimal.valueOf(100));
                }

                inferredValueChange.value = value;
            } catch (NumberFormatException e) {
                inferredValueChange.value = BigDecimal.ZERO;
            }
        }
        return inferredValueChange;
    }

    /**
     * REAL, null and any other type all map to "number".
     */
    public static String extractKindFromInferredValueType(MetricValue.ValueType inferredValueType) {
        return inferredValueType == MetricValue.ValueType.PERCENTAGE ? "percent"
                : inferredValueType == MetricValue.ValueType.CURRENCY ? "currency" : "number";
    }

    public static String getCurrencySymbol() {
        Locale defaultLocale = Locale.getDefault();
        // Currency.getInstance throws IllegalArgumentException when the default locale has no
        // country, so the currency formatter's symbol stands in then.
        if (TextUtil.isBlank(defaultLocale.getCountry())) {
            return NumberFormatUtil.currencyFormatter().getCurrency().getSymbol();
        }
        Currency defaultCurrency = Currency.getInstance(defaultLocale);
        return defaultCurrency.getSymbol();
    }

}
