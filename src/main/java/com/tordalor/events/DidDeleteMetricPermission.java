/*
 * Result event for deleting a metric permission, holding that permission and any error the request
 * reported, through BaseEvent.
 */
package com.tordalor.events;

import com.tordalor.api.NumerousError;
import com.tordalor.api.models.MetricPermission;

public class DidDeleteMetricPermission extends BaseEvent {

    public MetricPermission permission;

    public DidDeleteMetricPermission(MetricPermission permission, NumerousError restError) {
        super(restError);
        this.permission = permission;
    }

}
