package com.tordalor.fragments;

import android.app.ProgressDialog;
import android.support.v4.app.DialogFragment;

import com.tordalor.events.BusProvider;

/**
 * Base of the app's dialog fragments. Registers the fragment on the bus while it is resumed and
 * shows one modal progress spinner at a time.
 */
public class BaseDialogFragment extends DialogFragment {

    protected ProgressDialog mProgressDialog;

    @Override
    public void onResume() {
        super.onResume();
        BusProvider.getInstance().register(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        BusProvider.getInstance().unregister(this);
    }

    /**
     * A second call replaces the spinner already showing.
     */
    protected void startProgressSpinner(String title, String message) {
        stopProgressSpinner();
        mProgressDialog = ProgressDialog.show(getActivity(), title, message);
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
