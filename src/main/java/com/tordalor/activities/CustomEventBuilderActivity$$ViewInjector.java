/*
 * Binds each view field of CustomEventBuilderActivity to the view with the matching layout id, and
 * clears those fields again. inject looks up each id through the Finder on the given source, casts
 * the view to the field's declared type and assigns it to the target. reset nulls the same
 * thirteen fields. inject has to run after the layout holding these ids has been inflated, which
 * is why the activity calls ButterKnife.inject right after setContentView.
 */
package com.tordalor.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.tordalor.R;

public class CustomEventBuilderActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.tordalor.activities.CustomEventBuilderActivity target, Object source) {
    View view;
    // findRequiredView fails when the id is absent from source, and the quoted field name is what
    // its error message reports. The cast on the next line fails if the layout declares a
    // different view class for that id; the same pattern repeats for every field below.
    view = finder.findRequiredView(source, R.id.avatar, "field 'mAvatar'");
    target.mAvatar = (de.hdodenhof.circleimageview.CircleImageView) view;
    view = finder.findRequiredView(source, R.id.title_prompt, "field 'mTitle'");
    target.mTitle = (com.tordalor.views.EditTextBackEvent) view;
    view = finder.findRequiredView(source, R.id.privacy_icon, "field 'mPrivacyIcon'");
    target.mPrivacyIcon = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.privacy_label, "field 'mPrivacyLabel'");
    target.mPrivacyLabel = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.privacy_container, "field 'mPrivacyContainer'");
    target.mPrivacyContainer = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.camera, "field 'mCamera'");
    target.mCamera = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.description_prompt, "field 'mDescription'");
    target.mDescription = (com.tordalor.views.EditTextBackEvent) view;
    view = finder.findRequiredView(source, R.id.value, "field 'mValue'");
    target.mValue = (com.tordalor.views.EditTextBackEvent) view;
    view = finder.findRequiredView(source, R.id.value_subtitle, "field 'mValueSubtitle'");
    target.mValueSubtitle = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.container, "field 'mContainer'");
    target.mContainer = (android.widget.RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.value_container, "field 'mValueContainer'");
    target.mValueContainer = (android.widget.LinearLayout) view;
    view = finder.findRequiredView(source, R.id.photo_container, "field 'mPhotoContainer'");
    target.mPhotoContainer = (android.widget.RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.background, "field 'mBackground'");
    target.mBackground = (android.widget.ImageView) view;
  }

  /**
   * Assigning null drops the activity's references to its views; the fields are package-private,
   * which is what lets this class in the same package write them directly.
   */
  public static void reset(com.tordalor.activities.CustomEventBuilderActivity target) {
    target.mAvatar = null;
    target.mTitle = null;
    target.mPrivacyIcon = null;
    target.mPrivacyLabel = null;
    target.mPrivacyContainer = null;
    target.mCamera = null;
    target.mDescription = null;
    target.mValue = null;
    target.mValueSubtitle = null;
    target.mContainer = null;
    target.mValueContainer = null;
    target.mPhotoContainer = null;
    target.mBackground = null;
  }
}
