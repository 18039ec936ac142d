/*
 * Binds the layout's grid_view to the activity's mGridView field: inject looks it up as a required
 * view in the source, and reset clears the reference.
 */
package com.tordalor.activities;

import android.view.View;
import android.widget.GridView;

import butterknife.ButterKnife;

import com.tordalor.R;

public class FollowChannelMetricsActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final FollowChannelMetricsActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.grid_view, "field 'mGridView'");
    target.mGridView = (GridView) view;
  }

  public static void reset(FollowChannelMetricsActivity target) {
    target.mGridView = null;
  }
}
