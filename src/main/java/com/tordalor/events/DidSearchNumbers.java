/*
 * Result event for a number search, holding the result, the field string the caller passed, and
 * any error.
 */
package com.tordalor.events;

import com.tordalor.api.NumerousError;
import com.tordalor.api.responses.SearchNumbersResult;

public class DidSearchNumbers extends BaseEvent {

    public SearchNumbersResult result;
    public String field;

    public DidSearchNumbers(SearchNumbersResult result, String field, NumerousError restError) {
        super(restError);
        this.result = result;
        this.field = field;
    }

}
