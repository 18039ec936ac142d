/*
 * Wraps a NumerousError to be shown, without extending BaseEvent.
 */
package com.tordalor.events;

import com.tordalor.api.NumerousError;

public class ShowServerAlertError {

    public NumerousError error;

    public ShowServerAlertError(NumerousError error) {
        this.error = error;
    }
}
