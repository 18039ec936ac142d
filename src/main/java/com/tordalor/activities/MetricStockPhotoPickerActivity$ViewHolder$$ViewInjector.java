/*
 * Binds a grid cell's holder: inject finds the required view with id background inside the given
 * source, which is the inflated cell, and stores it as an ImageView; reset sets the field back to
 * null.
 */
package com.tordalor.activities;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.tordalor.R;

public class MetricStockPhotoPickerActivity$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.tordalor.activities.MetricStockPhotoPickerActivity.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.background, "field 'background'");
    target.background = (ImageView) view;
  }

  public static void reset(com.tordalor.activities.MetricStockPhotoPickerActivity.ViewHolder target) {
    target.background = null;
  }
}
