/*
 * Failure event carrying a RestError rather than BaseEvent's NumerousError.
 */
package com.tordalor.events;

import com.tordalor.api.RestError;

public class DidFailFetchUserMetrics {
    public RestError error;

    public DidFailFetchUserMetrics(RestError error) {
        this.error = error;
    }
}
