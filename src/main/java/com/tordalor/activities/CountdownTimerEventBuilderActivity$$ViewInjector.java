/*
 * Binds the countdown builder screen's layout views to the activity's fields, and clears them
 * again. inject looks up each view by id in the source through the finder and casts it to the
 * field's type. reset sets every one of those fields back to null. inject must run after the
 * layout is in place, because each lookup is a required one and fails if the id is absent from the
 * source.
 */
package com.tordalor.activities;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tordalor.R;
import com.tordalor.views.EditTextBackEvent;

import de.hdodenhof.circleimageview.CircleImageView;

public class CountdownTimerEventBuilderActivity$$ViewInjector {
  /**
   * The description string passed with each id names the field in the error raised when that view
   * is missing. Each cast must match the view class used in the layout, or a ClassCastException
   * follows; for example, R.id.title_prompt must be an EditTextBackEvent.
   */
  public static void inject(ButterKnife.Finder finder, CountdownTimerEventBuilderActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.avatar, "field 'mAvatar'");
    target.mAvatar = (CircleImageView) view;
    view = finder.findRequiredView(source, R.id.date_picker_prompt, "field 'mDatePickerPrompt'");
    target.mDatePickerPrompt = (TextView) view;
    view = finder.findRequiredView(source, R.id.title_prompt, "field 'mTitle'");
    target.mTitle = (EditTextBackEvent) view;
    view = finder.findRequiredView(source, R.id.description, "field 'mDescription'");
    target.mDescription = (EditTextBackEvent) view;
    view = finder.findRequiredView(source, R.id.privacy_icon, "field 'mPrivacyIcon'");
    target.mPrivacyIcon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.privacy_label, "field 'mPrivacyLabel'");
    target.mPrivacyLabel = (TextView) view;
    view = finder.findRequiredView(source, R.id.privacy_container, "field 'mPrivacyContainer'");
    target.mPrivacyContainer = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.camera, "field 'mCamera'");
    target.mCamera = (ImageView) view;
    view = finder.findRequiredView(source, R.id.container, "field 'mContainer'");
    target.mContainer = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.photo_container, "field 'mPhotoContainer'");
    target.mPhotoContainer = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.value_container, "field 'mValueContainer'");
    target.mValueContainer = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.background, "field 'mBackground'");
    target.mBackground = (ImageView) view;
  }

  /**
   * Touches no views. It only drops the twelve references, so later use of these fields before
   * another inject gives a NullPointerException.
   */
  public static void reset(CountdownTimerEventBuilderActivity target) {
    target.mAvatar = null;
    target.mDatePickerPrompt = null;
    target.mTitle = null;
    target.mDescription = null;
    target.mPrivacyIcon = null;
    target.mPrivacyLabel = null;
    target.mPrivacyContainer = null;
    target.mCamera = null;
    target.mContainer = null;
    target.mPhotoContainer = null;
    target.mValueContainer = null;
    target.mBackground = null;
  }
}
