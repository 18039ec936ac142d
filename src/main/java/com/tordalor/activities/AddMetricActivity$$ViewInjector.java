/*
 * Generated view binder: inject finds the required grid view in source and stores it in the
 * activity's mGridView field, and reset sets that field back to null.
 */
package com.tordalor.activities;

import android.view.View;
import android.widget.GridView;

import butterknife.ButterKnife;

import com.tordalor.R;

public class AddMetricActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final AddMetricActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.grid_view, "field 'mGridView'");
    target.mGridView = (GridView) view;
  }

  public static void reset(AddMetricActivity target) {
    target.mGridView = null;
  }
}
