/*
 * Binds the activity's grid: inject looks up the required view with id grid_view in the given
 * source and stores it in mGridView as a GridView, and reset clears that field again.
 */
package com.tordalor.activities;

import android.view.View;
import android.widget.GridView;

import butterknife.ButterKnife;

import com.tordalor.R;

public class MetricStockPhotoPickerActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.tordalor.activities.MetricStockPhotoPickerActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.grid_view, "field 'mGridView'");
    target.mGridView = (GridView) view;
  }

  public static void reset(com.tordalor.activities.MetricStockPhotoPickerActivity target) {
    target.mGridView = null;
  }
}
