package com.tordalor.events;

import com.tordalor.api.models.MetricValue;

import java.math.BigDecimal;

/**
 * Event object to describe the change of a metric's value.
 */
public class MetricValueChange {
    /**
     * There is no constructor, so both fields are null until a poster assigns them.
     */
    public BigDecimal value;
    public MetricValue.ValueType inferredValueType;
}
