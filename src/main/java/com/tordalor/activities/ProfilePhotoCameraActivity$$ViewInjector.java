/*
 * Binds ProfilePhotoCameraActivity's message TextView by looking up R.id.message through the
 * ButterKnife finder and casting it, and reset clears that reference again.
 */
package com.tordalor.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.tordalor.R;

public class ProfilePhotoCameraActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final com.tordalor.activities.ProfilePhotoCameraActivity target, Object source) {
        View view;
        // If the view is missing, findRequiredView fails and reports the quoted field description.
        view = finder.findRequiredView(source, R.id.message, "field 'mMessage'");
        target.mMessage = (android.widget.TextView) view;
    }

    public static void reset(com.tordalor.activities.ProfilePhotoCameraActivity target) {
        target.mMessage = null;
    }
}
