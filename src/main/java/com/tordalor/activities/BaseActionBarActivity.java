package com.tordalor.activities;

import android.app.ProgressDialog;
import android.support.v7.app.AppCompatActivity;

import com.tordalor.events.BusProvider;

/**
 * Base of the screens with an action bar. Registers the activity on the bus while it is resumed
 * and shows one modal progress spinner at a time.
 */
public class BaseActionBarActivity extends AppCompatActivity {

    private ProgressDialog mProgressDialog;

    @Override
    protected void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    @Override
    protected void onDestroy() {
        // A spinner still up when the activity goes away would leak its window.
        stopProgressSpinner();
        super.onDestroy();
    }

    /**
     * A second call replaces the spinner already showing.
     */
    protected void startProgressSpinner(String title, String message) {
        stopProgressSpinner();
        mProgressDialog = ProgressDialog.show(this, title, message);
    }

    /**
     * Safe to call when no spinner is showing.
     */
    protected void stopProgressSpinner() {
        if (mProgressDialog != null) {
            if (mProgressDialog.isShowing()) {
                mProgressDialog.dismiss();
            }
            mProgressDialog = null;
        }
    }
}
