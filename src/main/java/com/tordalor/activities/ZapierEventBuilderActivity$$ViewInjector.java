/*
 * Binds the Zapier builder screen's views to the matching fields of a ZapierEventBuilderActivity,
 * and clears them again. inject looks up each view by its resource id through the ButterKnife
 * finder and casts it to the type of its field. reset nulls the same thirteen fields. inject has
 * to run after the activity's layout is set, as onCreate does by calling ButterKnife.inject right
 * after setContentView.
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

public class ZapierEventBuilderActivity$$ViewInjector {
  /**
   * findRequiredView raises an error instead of returning null when an id is missing from source,
   * and the string passed with it names the field in that error. Each cast fails if the layout
   * declares a different view class for that id, for example a plain EditText under title_prompt.
   */
  public static void inject(ButterKnife.Finder finder, final ZapierEventBuilderActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.avatar, "field 'mAvatar'");
    target.mAvatar = (CircleImageView) view;
    view = finder.findRequiredView(source, R.id.title_prompt, "field 'mTitle'");
    target.mTitle = (EditTextBackEvent) view;
    view = finder.findRequiredView(source, R.id.privacy_icon, "field 'mPrivacyIcon'");
    target.mPrivacyIcon = (ImageView) view;
    view = finder.findRequiredView(source, R.id.privacy_label, "field 'mPrivacyLabel'");
    target.mPrivacyLabel = (TextView) view;
    view = finder.findRequiredView(source, R.id.privacy_container, "field 'mPrivacyContainer'");
    target.mPrivacyContainer = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.camera, "field 'mCamera'");
    target.mCamera = (ImageView) view;
    view = finder.findRequiredView(source, R.id.description_prompt, "field 'mDescription'");
    target.mDescription = (EditTextBackEvent) view;
    view = finder.findRequiredView(source, R.id.value, "field 'mValue'");
    target.mValue = (EditTextBackEvent) view;
    view = finder.findRequiredView(source, R.id.value_subtitle, "field 'mValueSubtitle'");
    target.mValueSubtitle = (TextView) view;
    view = finder.findRequiredView(source, R.id.container, "field 'mContainer'");
    target.mContainer = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.value_container, "field 'mValueContainer'");
    target.mValueContainer = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.photo_container, "field 'mPhotoContainer'");
    target.mPhotoContainer = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.background, "field 'mBackground'");
    target.mBackground = (ImageView) view;
  }

  /**
   * Drops every view reference that inject set, so the activity stops holding its views; any later
   * use of these fields sees null.
   */
  public static void reset(ZapierEventBuilderActivity target) {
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
