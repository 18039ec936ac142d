/*
 * Checks how MetricValueSanitizer and MetricValue.numberFromString turn typed text into a value
 * type and a number, and how a value type maps to a kind name. Every test first fixes the default
 * locale to US.
 */
package com.tordalor.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.tordalor.api.models.MetricValue;
import com.tordalor.events.MetricValueChange;

import java.math.BigDecimal;
import java.util.Locale;

import com.tordalor.AppTestCase;

import org.junit.Before;
import org.junit.Test;

/** How a typed value is read as a change of a number (the update dialog and the builders). */
public class MetricValueSanitizerTest extends AppTestCase {

    @Before
    public void setLocale() {
        // The expected values below assume US separators: a comma groups thousands and a dot marks
        // decimals.
        Locale.setDefault(Locale.US);
    }

    @Test
    public void readsKindAndValueFromTypedText() {
        MetricValueChange currency = MetricValueSanitizer.inferValueChange("$1,234.50");
        assertEquals(MetricValue.ValueType.CURRENCY, currency.inferredValueType);
        assertEquals(new BigDecimal("1234.50"), currency.value);

        // A trailing % decides the type even with a leading dollar sign, and 5% becomes the
        // fraction 0.05.
        MetricValueChange percent = MetricValueSanitizer.inferValueChange("$5%");
        assertEquals(MetricValue.ValueType.PERCENTAGE, percent.inferredValueType);
        assertEquals(new BigDecimal("0.05"), percent.value);

        MetricValueChange real = MetricValueSanitizer.inferValueChange("-42");
        assertEquals(MetricValue.ValueType.REAL, real.inferredValueType);
        assertEquals(new BigDecimal("-42"), real.value);

        // numberFromString removes the grouping comma, the dollar sign and the percent sign, so
        // 25% gives 0.25.
        assertEquals(-1234.5, MetricValue.numberFromString("-1,234.5", MetricValue.ValueType.REAL), 0);
        assertEquals(0.25, MetricValue.numberFromString("25%", MetricValue.ValueType.PERCENTAGE), 1e-9);
        assertEquals(1234.5, MetricValue.numberFromString("$1,234.50", MetricValue.ValueType.CURRENCY), 0);
    }

    @Test
    public void unreadableTextGivesZeroAndEmptyTextNoValue() {
        // As these expectations show, text with digits that cannot be read, such as 1 000, gives
        // zero, while text with no digits, abc, gives null.
        assertEquals(BigDecimal.ZERO, MetricValueSanitizer.inferValueChange("1 000").value);
        assertNull(MetricValueSanitizer.inferValueChange("abc").value);
        assertEquals("percent",
                MetricValueSanitizer.extractKindFromInferredValueType(MetricValue.ValueType.PERCENTAGE));
        // A null type falls back to the kind number.
        assertEquals("number", MetricValueSanitizer.extractKindFromInferredValueType(null));
    }
}
