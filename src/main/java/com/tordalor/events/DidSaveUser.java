package com.tordalor.events;

import com.tordalor.api.NumerousError;
import com.tordalor.api.models.ServerUser;

public class DidSaveUser extends BaseEvent {
    public ServerUser user;

    /**
     * The error passed in is stored by BaseEvent.
     */
    public DidSaveUser(ServerUser user, NumerousError restError) {
        super(restError);
        this.user = user;
    }
}
