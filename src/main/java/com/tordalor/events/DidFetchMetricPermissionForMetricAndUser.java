/*
 * Result event for looking up the permission one user has on one metric, with any error kept by
 * BaseEvent.
 */
package com.tordalor.events;

import com.tordalor.api.NumerousError;
import com.tordalor.api.models.MetricPermission;

public class DidFetchMetricPermissionForMetricAndUser extends BaseEvent {

    public MetricPermission permission;

    public DidFetchMetricPermissionForMetricAndUser(MetricPermission permission, NumerousError restError) {
        super(restError);
        this.permission = permission;
    }

}
