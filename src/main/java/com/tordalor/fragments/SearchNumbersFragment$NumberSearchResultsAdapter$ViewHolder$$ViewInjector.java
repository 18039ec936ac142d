/*
 * Fills a search-result row holder's six fields by looking up each view id in the given source and
 * casting it to the field's widget type. findRequiredView fails with the quoted field description
 * when an id is absent, so the row layout must contain all six ids. reset nulls every field so the
 * holder no longer refers to the row's views.
 */
package com.tordalor.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tordalor.R;

import de.hdodenhof.circleimageview.CircleImageView;

public class SearchNumbersFragment$NumberSearchResultsAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.tordalor.fragments.SearchNumbersFragment.NumberSearchResultsAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.user_name, "field 'userName'");
    target.userName = (TextView) view;
    view = finder.findRequiredView(source, R.id.metric_avatar, "field 'metricAvatar'");
    target.metricAvatar = (ImageView) view;
    // The avatar id is cast to CircleImageView, so that view in the row layout must be that type
    // or the cast fails.
    view = finder.findRequiredView(source, R.id.avatar, "field 'userAvatar'");
    target.userAvatar = (CircleImageView) view;
    view = finder.findRequiredView(source, R.id.metric_label, "field 'metricLabel'");
    target.metricLabel = (TextView) view;
    view = finder.findRequiredView(source, R.id.subscriber_count, "field 'subscriberCount'");
    target.subscriberCount = (TextView) view;
    view = finder.findRequiredView(source, R.id.description, "field 'description'");
    target.description = (TextView) view;
  }

  /**
   * Clears the same six fields that inject sets, so each reference bound there is released here.
   */
  public static void reset(com.tordalor.fragments.SearchNumbersFragment.NumberSearchResultsAdapter.ViewHolder target) {
    target.userName = null;
    target.metricAvatar = null;
    target.userAvatar = null;
    target.metricLabel = null;
    target.subscriberCount = null;
    target.description = null;
  }
}
