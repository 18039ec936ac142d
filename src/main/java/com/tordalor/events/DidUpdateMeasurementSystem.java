/*
 * Result event for changing the measurement system, holding the user preferences passed in and any
 * error via BaseEvent.
 */
package com.tordalor.events;

import com.tordalor.api.NumerousError;
import com.tordalor.api.models.UserPreferences;

public class DidUpdateMeasurementSystem extends BaseEvent {

    public UserPreferences preferences;

    public DidUpdateMeasurementSystem(UserPreferences pref, NumerousError restError) {
        super(restError);
        this.preferences = pref;
    }

}
