/*
 * Binds DeveloperInfoActivity's three TextView fields to views found by resource id in source, and
 * reset sets them back to null. inject needs the layout in place first; the string argument names
 * the field in the failure raised when a required view is missing.
 */
package com.tordalor.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tordalor.R;

public class DeveloperInfoActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final DeveloperInfoActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.copy_action, "field 'mCopyAction'");
    target.mCopyAction = (TextView) view;
    view = finder.findRequiredView(source, R.id.link_to_docs, "field 'mLinkToDocs'");
    target.mLinkToDocs = (TextView) view;
    view = finder.findRequiredView(source, R.id.api_key, "field 'mApiKey'");
    target.mApiKey = (TextView) view;
  }

  public static void reset(DeveloperInfoActivity target) {
    target.mCopyAction = null;
    target.mLinkToDocs = null;
    target.mApiKey = null;
  }
}
