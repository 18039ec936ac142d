/*
 * Binds and clears StockPhotoChooser's grid view field by resource id for ButterKnife.
 */
package com.tordalor.fragments;

import android.view.View;
import android.widget.GridView;

import butterknife.ButterKnife;

import com.tordalor.R;

public class StockPhotoChooser$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.tordalor.fragments.StockPhotoChooser target, Object source) {
    View view;
    // Required lookup: if the layout has no grid_view, binding fails instead of leaving the field
    // null.
    view = finder.findRequiredView(source, R.id.grid_view, "field 'mGridView'");
    target.mGridView = (GridView) view;
  }

  public static void reset(com.tordalor.fragments.StockPhotoChooser target) {
    target.mGridView = null;
  }
}
