/*
 * Result event for saving a metric permission, holding the saved permission and any error through
 * BaseEvent.
 */
package com.tordalor.events;

import com.tordalor.api.NumerousError;
import com.tordalor.api.models.MetricPermission;

public class DidSaveMetricPermission extends BaseEvent {

    public MetricPermission permission;
    /**
     * The constructor does not set this field; it stays null unless assigned after construction.
     */
    public String tag;

    public DidSaveMetricPermission(MetricPermission permission, NumerousError error) {
        super(error);
        this.permission = permission;
    }

}
