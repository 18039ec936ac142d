/*
 * Binds and releases ChannelChooserActivity's grid view: inject looks up the required grid_view in
 * the source and stores it in mGridView, and reset sets that field back to null.
 */
package com.tordalor.activities;

import android.view.View;
import android.widget.GridView;

import butterknife.ButterKnife;

import com.tordalor.R;

public class ChannelChooserActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.tordalor.activities.ChannelChooserActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.grid_view, "field 'mGridView'");
    target.mGridView = (GridView) view;
  }

  public static void reset(com.tordalor.activities.ChannelChooserActivity target) {
    target.mGridView = null;
  }
}
