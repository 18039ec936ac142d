package com.tordalor.events;

import com.tordalor.api.NumerousError;
import com.tordalor.api.responses.NoContent;

/**
 * Event that is fired when an unfollow request for a metric has returned.
 */
public class DidStopFollowingMetricId extends BaseEvent {

    public NoContent response;
    public String metricId;
    /**
     * The dashboard page the request came from; StopFollowingMetricId sets it.
     */
    public int page;

    public DidStopFollowingMetricId(String metricId, NoContent response, NumerousError restError) {
        super(restError);
        this.response = response;
        this.metricId = metricId;
    }

}
