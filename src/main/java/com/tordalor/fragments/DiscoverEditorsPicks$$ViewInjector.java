/*
 * Binds DiscoverEditorsPicks' grid view field to the required grid_view id in an inflated layout
 * through the finder, and reset clears it back to null.
 */
package com.tordalor.fragments;

import android.view.View;
import android.widget.GridView;

import butterknife.ButterKnife;

import com.tordalor.R;

public class DiscoverEditorsPicks$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.tordalor.fragments.DiscoverEditorsPicks target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.grid_view, "field 'mGridView'");
    target.mGridView = (GridView) view;
  }

  public static void reset(DiscoverEditorsPicks target) {
    target.mGridView = null;
  }
}
