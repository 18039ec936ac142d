/*
 * Binds MetricLibraryPhotoPickerActivity's message text view. inject finds it by id through
 * ButterKnife's Finder and casts it into mMessage, and reset sets that field back to null.
 */
package com.tordalor.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tordalor.R;

public class MetricLibraryPhotoPickerActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.tordalor.activities.MetricLibraryPhotoPickerActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.message, "field 'mMessage'");
    target.mMessage = (TextView) view;
  }

  public static void reset(com.tordalor.activities.MetricLibraryPhotoPickerActivity target) {
    target.mMessage = null;
  }
}
