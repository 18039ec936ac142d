/*
 * Fills the four view fields of a MetricPermissionsAdapter.ViewHolder by id from a source view,
 * and clears them again in reset. ButterKnife finds this class by its name when the holder calls
 * ButterKnife.inject. Each lookup is required: findRequiredView fails when the id is absent,
 * naming the quoted field in its message.
 */
package com.tordalor.adapters;

import android.view.View;

import butterknife.ButterKnife;

import com.tordalor.R;

public class MetricPermissionsAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.tordalor.adapters.MetricPermissionsAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.avatar, "field 'avatar'");
    target.avatar = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.user_full_name, "field 'fullName'");
    target.fullName = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.user_name, "field 'userName'");
    target.userName = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.access, "field 'access'");
    target.access = (android.widget.TextView) view;
  }

  /**
   * Nulls every field so the holder no longer refers to the views.
   */
  public static void reset(com.tordalor.adapters.MetricPermissionsAdapter.ViewHolder target) {
    target.avatar = null;
    target.fullName = null;
    target.userName = null;
    target.access = null;
  }
}
