/*
 * Binds the two text fields of the basic-info edit screen. inject looks up each view by id in the
 * source and assigns it to the target's field, and reset sets both fields back to null.
 */
package com.tordalor.activities;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.tordalor.R;

public class MetricEditBasicInfoActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.tordalor.activities.MetricEditBasicInfoActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = (EditText) view;
    view = finder.findRequiredView(source, R.id.description, "field 'mDescription'");
    target.mDescription = (EditText) view;
  }

  public static void reset(MetricEditBasicInfoActivity target) {
    target.mTitle = null;
    target.mDescription = null;
  }
}
