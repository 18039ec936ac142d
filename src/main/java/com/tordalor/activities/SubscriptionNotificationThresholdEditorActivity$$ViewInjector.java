/*
 * Binds the editor activity's four annotated view fields to views found by layout id, and sets
 * them back to null on reset. inject needs those views to exist, so it must run after the layout
 * is set.
 */
package com.tordalor.activities;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tordalor.R;

public class SubscriptionNotificationThresholdEditorActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.tordalor.activities.SubscriptionNotificationThresholdEditorActivity target, Object source) {
    View view;
    // findRequiredView fails instead of returning null when the id is absent, and the quoted text
    // names the field in that error.
    view = finder.findRequiredView(source, R.id.threshold_value, "field 'mValue'");
    target.mValue = (EditText) view;
    view = finder.findRequiredView(source, R.id.summary, "field 'mSummary'");
    target.mSummary = (TextView) view;
    view = finder.findRequiredView(source, R.id.button_save, "field 'mSave'");
    target.mSave = (Button) view;
    view = finder.findRequiredView(source, R.id.button_clear, "field 'mClear'");
    target.mClear = (Button) view;
  }

  public static void reset(com.tordalor.activities.SubscriptionNotificationThresholdEditorActivity target) {
    target.mValue = null;
    target.mSummary = null;
    target.mSave = null;
    target.mClear = null;
  }
}
