/*
 * Fetches an OAuth token for mEmail and mScope through GoogleAuthUtil.getToken as the fetchToken
 * step of AbstractGetNameTask. If the user must first grant access, it posts a GooglePlusError
 * holding the recoverable exception on the event bus and returns null. Other GoogleAuthException
 * failures go to onError and also return null.
 */
package com.tordalor.google;

import android.content.Context;
import android.util.Log;

import com.google.android.gms.auth.GoogleAuthException;
import com.google.android.gms.auth.GoogleAuthUtil;
import com.google.android.gms.auth.UserRecoverableAuthException;
import com.tordalor.events.BusProvider;

import java.io.IOException;

public class GetNameInForeground extends AbstractGetNameTask {

    private static final String TAG = "GetNameInForeground";

    public GetNameInForeground(Context context, String email, String scope) {
        super(context, email, scope);
    }

    @Override
    protected String fetchToken() throws IOException {
        String token = null;
        try {
            Log.i(TAG, "mEmail = " + mEmail);
            Log.i(TAG, "mScope = " + mScope);
            // IOException from getToken is not caught here and reaches the caller.
            token = GoogleAuthUtil.getToken(mContext, mEmail, mScope);
        } catch (UserRecoverableAuthException userRecoverableException) {
            BusProvider.getInstance().post(new GooglePlusError(null, userRecoverableException));
            Log.i(TAG, "UserRecoverableAuthException: " + userRecoverableException.getMessage());
        } catch (GoogleAuthException fatalException) {
            onError("Unrecoverable error " + fatalException.getMessage(), fatalException);
        }
        return token;
    }
}
