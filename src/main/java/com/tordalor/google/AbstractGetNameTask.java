package com.tordalor.google;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.tordalor.events.BusProvider;

import java.io.IOException;

/**
 * Fetches a Google OAuth token for an account off the main thread. A token that arrives is posted
 * on the bus as a GooglePlusToken; failures are posted as a GooglePlusError.
 */
public abstract class AbstractGetNameTask extends AsyncTask<Void, Void, String> {

    private static final String TAG = "AbstractGetNameTask";

    protected Context mContext;
    protected String mEmail;
    protected String mScope;

    public AbstractGetNameTask(Context context, String email, String scope) {
        this.mContext = context;
        this.mEmail = email;
        this.mScope = scope;
    }

    /**
     * Returns the token, or null when none could be had (the failure is reported by the
     * subclass).
     */
    protected abstract String fetchToken() throws IOException;

    @Override
    protected String doInBackground(Void... params) {
        try {
            return fetchToken();
        } catch (IOException ex) {
            onError("Following Error occured, please try again. " + ex.getMessage(), ex);
        }
        return null;
    }

    @Override
    protected void onPostExecute(String token) {
        if (token != null) {
            BusProvider.getInstance().post(new GooglePlusToken(token));
        }
    }

    protected void onError(String msg, Exception e) {
        Log.i(TAG, msg, e);
        BusProvider.getInstance().post(new GooglePlusError(msg, null));
    }
}
