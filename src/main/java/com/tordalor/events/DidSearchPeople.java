/*
 * Result event for a people search, holding the result and any error through BaseEvent.
 */
package com.tordalor.events;

import com.tordalor.api.NumerousError;
import com.tordalor.api.responses.SearchPeopleResult;

public class DidSearchPeople extends BaseEvent {

    public SearchPeopleResult result;
    /**
     * The constructor does not set this field; it stays null unless assigned afterwards.
     */
    public String query;

    public DidSearchPeople(SearchPeopleResult result, NumerousError restError) {
        super(restError);
        this.result = result;
    }

}
