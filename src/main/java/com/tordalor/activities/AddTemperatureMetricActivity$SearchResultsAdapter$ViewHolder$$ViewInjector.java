/*
 * Binds one search-result row: inject finds the required name and address text views inside the
 * row view passed as source and stores them in the holder, and reset clears both references.
 */
package com.tordalor.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tordalor.R;

public class AddTemperatureMetricActivity$SearchResultsAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final AddTemperatureMetricActivity.SearchResultsAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.name, "field 'name'");
    target.name = (TextView) view;
    view = finder.findRequiredView(source, R.id.address, "field 'address'");
    target.address = (TextView) view;
  }

  public static void reset(AddTemperatureMetricActivity.SearchResultsAdapter.ViewHolder target) {
    target.name = null;
    target.address = null;
  }
}
