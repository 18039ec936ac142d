/*
 * Binds the camera status activity's message TextView by resource id in inject and nulls it again
 * in reset.
 */
package com.tordalor.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tordalor.R;

public class MetricPhotoCameraActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, MetricPhotoCameraActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.message, "field 'mMessage'");
    target.mMessage = (TextView) view;
  }

  public static void reset(MetricPhotoCameraActivity target) {
    target.mMessage = null;
  }
}
