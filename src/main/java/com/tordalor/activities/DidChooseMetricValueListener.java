/*
 * Callback contract for handing a chosen MetricValueChange to the implementer.
 */
package com.tordalor.activities;

import com.tordalor.events.MetricValueChange;

public interface DidChooseMetricValueListener {
    public void didChooseValue(MetricValueChange change);
}
