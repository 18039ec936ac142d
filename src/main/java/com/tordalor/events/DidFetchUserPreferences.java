package com.tordalor.events;

import com.tordalor.api.NumerousError;
import com.tordalor.api.RestError;
import com.tordalor.api.models.UserPreferences;

public class DidFetchUserPreferences extends BaseEvent {

    public UserPreferences preferences;
    public RestError error;

    /**
     * The error passed in is stored by BaseEvent; this class's own error field is left null.
     */
    public DidFetchUserPreferences(UserPreferences response, NumerousError restError) {
        super(restError);
        this.preferences = response;

    }

}
