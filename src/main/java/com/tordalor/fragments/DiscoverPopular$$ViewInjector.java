/*
 * Takes the grid view from the inflated layout, casts it and stores it in the popular-metrics
 * fragment's grid field. The reset method sets that field back to null so the fragment no longer
 * holds the view.
 */
package com.tordalor.fragments;

import android.view.View;
import android.widget.GridView;

import butterknife.ButterKnife;

import com.tordalor.R;

public class DiscoverPopular$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.tordalor.fragments.DiscoverPopular target, Object source) {
    View view;
    // The lookup is required, so a layout without this id fails here and the error message names
    // the field.
    view = finder.findRequiredView(source, R.id.grid_view, "field 'mGridView'");
    target.mGridView = (GridView) view;
  }

  public static void reset(com.tordalor.fragments.DiscoverPopular target) {
    target.mGridView = null;
  }
}
