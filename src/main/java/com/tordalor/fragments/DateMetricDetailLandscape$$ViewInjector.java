/*
 * Binds the landscape date-metric fragment's seven view fields to the views of an inflated layout,
 * and clears them again. inject looks up each id in source through the finder, casts the view to
 * the field's widget type and stores it on target. reset sets the same seven fields back to null
 * so the fragment stops holding views it no longer shows.
 */
package com.tordalor.fragments;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tordalor.R;

public class DateMetricDetailLandscape$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.tordalor.fragments.DateMetricDetailLandscape target, Object source) {
    View view;
    // The quoted field name is the description the finder reports if this required id is absent
    // from source.
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.days, "field 'mDays'");
    target.mDays = (TextView) view;
    view = finder.findRequiredView(source, R.id.days_subtitle, "field 'mDaysSubtitle'");
    target.mDaysSubtitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.hours, "field 'mHours'");
    target.mHours = (TextView) view;
    view = finder.findRequiredView(source, R.id.minutes, "field 'mMinutes'");
    target.mMinutes = (TextView) view;
    view = finder.findRequiredView(source, R.id.seconds, "field 'mSeconds'");
    target.mSeconds = (TextView) view;
    view = finder.findRequiredView(source, R.id.days_container, "field 'mDaysContainer'");
    target.mDaysContainer = (LinearLayout) view;
  }

  public static void reset(DateMetricDetailLandscape target) {
    target.mTitle = null;
    target.mDays = null;
    target.mDaysSubtitle = null;
    target.mHours = null;
    target.mMinutes = null;
    target.mSeconds = null;
    target.mDaysContainer = null;
  }
}
