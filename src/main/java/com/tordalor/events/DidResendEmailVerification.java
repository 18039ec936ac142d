/*
 * Payload-free result for resending email verification; only BaseEvent's error is set.
 */
package com.tordalor.events;

import com.tordalor.api.NumerousError;

public class DidResendEmailVerification extends BaseEvent {

    public DidResendEmailVerification(NumerousError restError) {
        super(restError);
    }

}
