/*
 * Binds each view field of SubscriptionNotificationsForDateMetricActivity to its view by id, and
 * clears those fields again. inject looks up each id through the Finder on the given source and
 * casts the result to the field's type. reset sets the same 29 fields back to null. The two
 * methods must stay in step: a field added to one and not the other is either never bound or never
 * cleared.
 */
package com.tordalor.activities;

import android.view.View;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ToggleButton;

import butterknife.ButterKnife;

import com.tordalor.R;

/**
 * Holds only static methods, and each call works on the target passed in, so nothing is kept
 * between calls.
 */
public class SubscriptionNotificationsForDateMetricActivity$$ViewInjector {
  /**
   * Each lookup is required: findRequiredView fails with a message built from the quoted field
   * description when the id is absent from the source. A layout lacking any of these ids therefore
   * stops injection at that point, with the earlier fields already set. A view of a different
   * class than the field expects fails at the cast instead.
   */
  public static void inject(ButterKnife.Finder finder, final SubscriptionNotificationsForDateMetricActivity target, Object source) {
    // Reused for every lookup; it only carries the found view from the lookup to the cast on the
    // next line.
    View view;
    view = finder.findRequiredView(source, R.id.notifications_toggle, "field 'mNotificationsToggleButton'");
    target.mNotificationsToggleButton = (ToggleButton) view;
    view = finder.findRequiredView(source, R.id.notifications_container, "field 'mNotificationsContainer'");
    target.mNotificationsContainer = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.timing_rows_container, "field 'mTimingRowsContainer'");
    target.mTimingRowsContainer = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.comments_checkbox, "field 'mCommentsCheckbox'");
    target.mCommentsCheckbox = (CheckBox) view;
    view = finder.findRequiredView(source, R.id.likes_checkbox, "field 'mLikesCheckbox'");
    target.mLikesCheckbox = (CheckBox) view;
    view = finder.findRequiredView(source, R.id.follows_checkbox, "field 'mFollowsCheckbox'");
    target.mFollowsCheckbox = (CheckBox) view;
    view = finder.findRequiredView(source, R.id.time_of_event_row, "field 'mTimeOfEventRow'");
    target.mTimeOfEventRow = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.time_of_event_label, "field 'mTimeOfEventLabel'");
    target.mTimeOfEventLabel = (TextView) view;
    view = finder.findRequiredView(source, R.id.time_of_event_checkbox, "field 'mTimeOfEventCheck'");
    target.mTimeOfEventCheck = (CheckBox) view;
    view = finder.findRequiredView(source, R.id.one_hour_row, "field 'mOneHourRow'");
    target.mOneHourRow = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.one_hour_label, "field 'mOneHourLabel'");
    target.mOneHourLabel = (TextView) view;
    view = finder.findRequiredView(source, R.id.one_hour_checkbox, "field 'mOneHourCheck'");
    target.mOneHourCheck = (CheckBox) view;
    view = finder.findRequiredView(source, R.id.two_hour_row, "field 'mTwoHourRow'");
    target.mTwoHourRow = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.two_hour_label, "field 'mTwoHourLabel'");
    target.mTwoHourLabel = (TextView) view;
    view = finder.findRequiredView(source, R.id.two_hour_checkbox, "field 'mTwoHourCheck'");
    target.mTwoHourCheck = (CheckBox) view;
    view = finder.findRequiredView(source, R.id.one_day_row, "field 'mOneDayRow'");
    target.mOneDayRow = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.one_day_label, "field 'mOneDayLabel'");
    target.mOneDayLabel = (TextView) view;
    view = finder.findRequiredView(source, R.id.one_day_checkbox, "field 'mOneDayCheck'");
    target.mOneDayCheck = (CheckBox) view;
    view = finder.findRequiredView(source, R.id.two_days_row, "field 'mTwoDaysRow'");
    target.mTwoDaysRow = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.two_days_label, "field 'mTwoDaysLabel'");
    target.mTwoDaysLabel = (TextView) view;
    view = finder.findRequiredView(source, R.id.two_days_checkbox, "field 'mTwoDaysCheck'");
    target.mTwoDaysCheck = (CheckBox) view;
    view = finder.findRequiredView(source, R.id.one_week_row, "field 'mOneWeekRow'");
    target.mOneWeekRow = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.one_week_label, "field 'mOneWeekLabel'");
    target.mOneWeekLabel = (TextView) view;
    view = finder.findRequiredView(source, R.id.one_week_checkbox, "field 'mOneWeekCheck'");
    target.mOneWeekCheck = (CheckBox) view;
    view = finder.findRequiredView(source, R.id.two_weeks_row, "field 'mTwoWeeksRow'");
    target.mTwoWeeksRow = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.two_weeks_label, "field 'mTwoWeeksLabel'");
    target.mTwoWeeksLabel = (TextView) view;
    view = finder.findRequiredView(source, R.id.two_weeks_checkbox, "field 'mTwoWeeksCheck'");
    target.mTwoWeeksCheck = (CheckBox) view;
    // The spacers are stored as plain View, so no cast is done and a view of any type under these
    // ids is accepted.
    view = finder.findRequiredView(source, R.id.spacer1, "field 'mSpacer1'");
    target.mSpacer1 = view;
    view = finder.findRequiredView(source, R.id.spacer2, "field 'mSpacer2'");
    target.mSpacer2 = view;
  }

  /**
   * Drops every reference set by inject so the target no longer holds the views; the fields are
   * only nulled and the views themselves are left untouched.
   */
  public static void reset(SubscriptionNotificationsForDateMetricActivity target) {
    target.mNotificationsToggleButton = null;
    target.mNotificationsContainer = null;
    target.mTimingRowsContainer = null;
    target.mCommentsCheckbox = null;
    target.mLikesCheckbox = null;
    target.mFollowsCheckbox = null;
    target.mTimeOfEventRow = null;
    target.mTimeOfEventLabel = null;
    target.mTimeOfEventCheck = null;
    target.mOneHourRow = null;
    target.mOneHourLabel = null;
    target.mOneHourCheck = null;
    target.mTwoHourRow = null;
    target.mTwoHourLabel = null;
    target.mTwoHourCheck = null;
    target.mOneDayRow = null;
    target.mOneDayLabel = null;
    target.mOneDayCheck = null;
    target.mTwoDaysRow = null;
    target.mTwoDaysLabel = null;
    target.mTwoDaysCheck = null;
    target.mOneWeekRow = null;
    target.mOneWeekLabel = null;
    target.mOneWeekCheck = null;
    target.mTwoWeeksRow = null;
    target.mTwoWeeksLabel = null;
    target.mTwoWeeksCheck = null;
    target.mSpacer1 = null;
    target.mSpacer2 = null;
  }
}
