/*
 * Puts the activity's required web view into its mWebView field and clears the field again. inject
 * needs the layout to be set first so that R.id.web_view can be found, and reset drops the
 * reference.
 */
package com.tordalor.activities;

import android.view.View;
import android.webkit.WebView;

import butterknife.ButterKnife;

import com.tordalor.R;

public class ConfigureChannelMetricsActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.tordalor.activities.ConfigureChannelMetricsActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.web_view, "field 'mWebView'");
    target.mWebView = (WebView) view;
  }

  public static void reset(com.tordalor.activities.ConfigureChannelMetricsActivity target) {
    target.mWebView = null;
  }
}
