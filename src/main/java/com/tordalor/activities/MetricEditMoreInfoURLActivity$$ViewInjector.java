/*
 * Binds the URL text field of the more-info edit screen: inject finds it by id in the source and
 * assigns it to the target, and reset sets it back to null.
 */
package com.tordalor.activities;

import android.view.View;
import android.widget.EditText;

import butterknife.ButterKnife;

import com.tordalor.R;

public class MetricEditMoreInfoURLActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.tordalor.activities.MetricEditMoreInfoURLActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.url, "field 'mUrl'");
    target.mUrl = (EditText) view;
  }

  public static void reset(MetricEditMoreInfoURLActivity target) {
    target.mUrl = null;
  }
}
