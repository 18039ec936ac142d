/*
 * Stand-in for Google Play services' ConnectionResult (com.google.android.gms.common), replacing
 * play-services-base: a failed connection. The stand-in GoogleApiClient never fails, so none has a
 * resolution.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.content.IntentSender;

public class ConnectionResult {
    private final int mErrorCode;

    public ConnectionResult(int errorCode) {
        mErrorCode = errorCode;
    }

    public boolean hasResolution() {
        return false;
    }

    public void startResolutionForResult(Activity activity, int requestCode) throws IntentSender.SendIntentException {
        throw new IntentSender.SendIntentException("no resolution for error " + mErrorCode);
    }
}
