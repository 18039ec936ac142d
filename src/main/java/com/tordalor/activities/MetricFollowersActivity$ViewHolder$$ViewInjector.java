/*
 * Fills a MetricFollowersActivity.ViewHolder from one inflated row. inject finds the user name,
 * avatar and full name views by id inside the source view and casts each into the holder's public
 * field, so those fields' types must match the row layout's views.
 */
package com.tordalor.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tordalor.R;

public class MetricFollowersActivity$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final MetricFollowersActivity.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.user_name, "field 'userName'");
    target.userName = (TextView) view;
    view = finder.findRequiredView(source, R.id.avatar, "field 'avatar'");
    target.avatar = (ImageView) view;
    view = finder.findRequiredView(source, R.id.user_full_name, "field 'fullName'");
    target.fullName = (TextView) view;
  }

  /**
   * Clears all three holder fields so the row's views are no longer referenced.
   */
  public static void reset(MetricFollowersActivity.ViewHolder target) {
    target.userName = null;
    target.avatar = null;
    target.fullName = null;
  }
}
