package com.tordalor.events;

import com.tordalor.api.NumerousError;
import com.tordalor.api.RestError;
import com.tordalor.api.models.ServerUser;

public class DidSaveUser extends BaseEvent {
    public ServerUser user;
    public RestError error;

    /**
     * The error passed in is stored by BaseEvent; this class's own error field is left null.
     */
    public DidSaveUser(ServerUser user, NumerousError restError) {
        super(restError);
        this.user = user;
    }
}
