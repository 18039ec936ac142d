/*
 * Binds SettingsActivity's developer row, version label and measurement spinner by id through the
 * ButterKnife finder, casting each view to its field type. reset clears the three references.
 */
package com.tordalor.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.tordalor.R;

public class SettingsActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final com.tordalor.activities.SettingsActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.developer_row, "field 'mDeveloperRow'");
        target.mDeveloperRow = (android.widget.LinearLayout) view;
        view = finder.findRequiredView(source, R.id.version_info, "field 'mVersionInfo'");
        target.mVersionInfo = (android.widget.TextView) view;
        // The layout must contain R.id.measurement_spinner; otherwise findRequiredView fails
        // during injection.
        view = finder.findRequiredView(source, R.id.measurement_spinner, "field 'mMeasurementSpinner'");
        target.mMeasurementSpinner = (android.widget.Spinner) view;
    }

    public static void reset(com.tordalor.activities.SettingsActivity target) {
        target.mDeveloperRow = null;
        target.mVersionInfo = null;
        target.mMeasurementSpinner = null;
    }
}
