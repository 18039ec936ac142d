package com.tordalor.events;

import com.tordalor.api.NumerousError;
import com.tordalor.api.models.ServerUser;

public class DidFetchUser extends BaseEvent {
    public ServerUser user;
    /**
     * Not set by the constructor; stays null unless assigned afterwards.
     */
    public String requestTag;
    /**
     * Set by a failed fetch only, whose user is null: the id that was asked for.
     */
    public String userId;

    public DidFetchUser(ServerUser response, NumerousError restError) {
        super(restError);
        this.user = response;
    }
}
