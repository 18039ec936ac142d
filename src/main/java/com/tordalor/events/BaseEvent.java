/*
 * Base for result events; it holds the error a request reported, which stays null when none was
 * given.
 */
package com.tordalor.events;

import com.tordalor.api.NumerousError;

public class BaseEvent {

    public NumerousError error;

    public BaseEvent() {}

    public BaseEvent(NumerousError restError) {
        this.error = restError;
    }

}
