/*
 * Fills a person-result row holder's three fields by looking up each view id in the given source
 * and casting it to the field's type. findRequiredView fails with the quoted field description
 * when an id is absent.
 */
package com.tordalor.fragments;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tordalor.R;

public class SearchPeopleFragment$PeopleSearchResultsAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.tordalor.fragments.SearchPeopleFragment.PeopleSearchResultsAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.user_name, "field 'userName'");
    target.userName = (TextView) view;
    view = finder.findRequiredView(source, R.id.avatar, "field 'avatar'");
    target.avatar = (ImageView) view;
    view = finder.findRequiredView(source, R.id.user_full_name, "field 'fullName'");
    target.fullName = (TextView) view;
  }

  /**
   * Clears the same three fields that inject sets, so the holder drops its references to the row's
   * views.
   */
  public static void reset(com.tordalor.fragments.SearchPeopleFragment.PeopleSearchResultsAdapter.ViewHolder target) {
    target.userName = null;
    target.avatar = null;
    target.fullName = null;
  }
}
