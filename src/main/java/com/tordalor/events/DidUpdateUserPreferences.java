/*
 * Carries a UserPreferences result and passes the accompanying NumerousError up to the BaseEvent
 * constructor, keeping only the preferences here.
 */
package com.tordalor.events;

import com.tordalor.api.NumerousError;
import com.tordalor.api.models.UserPreferences;

public class DidUpdateUserPreferences extends BaseEvent {

    public UserPreferences preferences;

    public DidUpdateUserPreferences(UserPreferences preferences,
                                    NumerousError error) {
        super(error);
        this.preferences = preferences;
    }
}
