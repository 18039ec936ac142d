/*
 * Binds MetricFollowersActivity's list view and toolbar. inject looks up each view by id through
 * ButterKnife's Finder, casts it into the matching field, and uses the quoted text to name that
 * field if the view is absent. reset sets both fields back to null.
 */
package com.tordalor.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.tordalor.R;

public class MetricFollowersActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.tordalor.activities.MetricFollowersActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
    target.mListView = (ListView) view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'mToolbar'");
    target.mToolbar = (Toolbar) view;
  }

  public static void reset(com.tordalor.activities.MetricFollowersActivity target) {
    target.mListView = null;
    target.mToolbar = null;
  }
}
