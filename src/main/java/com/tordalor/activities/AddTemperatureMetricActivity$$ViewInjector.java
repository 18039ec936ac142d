/*
 * Binds the location search screen: inject finds the required search box and result list by id in
 * source and casts them into mSearchInput and mListView, and reset nulls both fields again.
 */
package com.tordalor.activities;

import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.tordalor.R;

public class AddTemperatureMetricActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final AddTemperatureMetricActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.search, "field 'mSearchInput'");
    target.mSearchInput = (EditText) view;
    view = finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
    target.mListView = (ListView) view;
  }

  public static void reset(AddTemperatureMetricActivity target) {
    target.mSearchInput = null;
    target.mListView = null;
  }
}
