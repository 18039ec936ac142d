/*
 * Result event for fetching user preferences.
 */
package com.tordalor.events;

import com.tordalor.api.NumerousError;
import com.tordalor.api.models.UserPreferences;

public class DidFetchUserPreferences extends BaseEvent {

    /**
     * Holds the fetched preferences as passed to the constructor; it may be null when the request
     * failed and only an error came back.
     */
    public UserPreferences preferences;

    /**
     * The error passed in is stored by BaseEvent.
     */
    public DidFetchUserPreferences(UserPreferences response, NumerousError restError) {
        super(restError);
        this.preferences = response;

    }

}
