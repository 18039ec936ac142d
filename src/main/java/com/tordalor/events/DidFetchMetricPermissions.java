/*
 * Result event for fetching a metric's permissions, held as a list, with any error the request
 * reported kept by BaseEvent.
 */
package com.tordalor.events;

import com.tordalor.api.NumerousError;
import com.tordalor.api.models.MetricPermission;

import java.util.List;

public class DidFetchMetricPermissions extends BaseEvent {

    public List<MetricPermission> permissions;

    public DidFetchMetricPermissions(List<MetricPermission> permissions, NumerousError restError) {
        super(restError);
        this.permissions = permissions;
    }

}
