/*
 * Carries a ServerUser result and hands the accompanying NumerousError to the BaseEvent
 * constructor.
 */
package com.tordalor.events;

import com.tordalor.api.NumerousError;
import com.tordalor.api.models.ServerUser;

public class DidUpdateProfilePhoto extends BaseEvent {

    public ServerUser user;

    public DidUpdateProfilePhoto(ServerUser user,
                                 NumerousError error) {
        super(error);
        this.user = user;
    }
}
