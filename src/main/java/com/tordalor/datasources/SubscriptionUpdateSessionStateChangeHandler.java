/*
 * Callback that receives a SubscriptionUpdateSession's new State together with a NumerousError for
 * that change.
 */
package com.tordalor.datasources;

import com.tordalor.api.NumerousError;

public interface SubscriptionUpdateSessionStateChangeHandler {

    public void updateSessionStateChange(SubscriptionUpdateSession.State newState, NumerousError e);

}
