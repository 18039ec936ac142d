/*
 * Binds and clears UpdateMetricValueDialog's three views: inject looks up the current-value label,
 * the new-value field and the save button by id in the source and casts them into the dialog's
 * fields, while reset sets those fields back to null.
 */
package com.tordalor.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tordalor.R;

public class UpdateMetricValueDialog$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final UpdateMetricValueDialog target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description if the id is absent, so every view
    // here must exist in the layout.
    view = finder.findRequiredView(source, R.id.current_value, "field 'mCurrentValueLabel'");
    target.mCurrentValueLabel = (TextView) view;
    view = finder.findRequiredView(source, R.id.new_value, "field 'mNewValue'");
    target.mNewValue = (EditText) view;
    view = finder.findRequiredView(source, R.id.button_save, "field 'mDone'");
    target.mDone = (Button) view;
  }

  public static void reset(UpdateMetricValueDialog target) {
    target.mCurrentValueLabel = null;
    target.mNewValue = null;
    target.mDone = null;
  }
}
