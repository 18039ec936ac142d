/*
 * Pairs a ValidateUserName response with a plain String error, not a NumerousError, and has no
 * superclass.
 */
package com.tordalor.events;

import com.tordalor.api.responses.ValidateUserName;

public class DidValidateUserName {

    public ValidateUserName response;

    public String error;

    public DidValidateUserName(ValidateUserName response, String error) {
        this.response = response;
        this.error = error;
    }

}
