/*
 * Binds the thirteen layout views of IftttEventBuilderActivity to its fields, and can later clear
 * them. inject looks up each id through the ButterKnife finder in source, casts the result to the
 * field's widget type and assigns it. reset sets the same thirteen fields back to null so the
 * activity no longer holds its views.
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

public class IftttEventBuilderActivity$$ViewInjector
{
  public static void inject(ButterKnife.Finder finder, final com.tordalor.activities.IftttEventBuilderActivity target, Object source)
  {
    View view;
    // The quoted text names the field in the error ButterKnife raises when the id is missing from
    // the inflated layout, so the layout must contain every id listed here.
    view = finder.findRequiredView(source, R.id.avatar, "field 'mAvatar'");
    // The cast throws ClassCastException if the view with this id is a different widget type, so
    // layout and field types must match.
    target.mAvatar = ((CircleImageView)view);
    view = finder.findRequiredView(source, R.id.title_prompt, "field 'mTitle'");
    target.mTitle = ((EditTextBackEvent)view);
    view = finder.findRequiredView(source, R.id.privacy_icon, "field 'mPrivacyIcon'");
    target.mPrivacyIcon = ((ImageView)view);
    view = finder.findRequiredView(source, R.id.privacy_label, "field 'mPrivacyLabel'");
    target.mPrivacyLabel = ((TextView)view);
    view = finder.findRequiredView(source, R.id.privacy_container, "field 'mPrivacyContainer'");
    target.mPrivacyContainer = ((LinearLayout)view);
    view = finder.findRequiredView(source, R.id.camera, "field 'mCamera'");
    target.mCamera = ((ImageView)view);
    view = finder.findRequiredView(source, R.id.description_prompt, "field 'mDescription'");
    target.mDescription = ((EditTextBackEvent)view);
    view = finder.findRequiredView(source, R.id.value, "field 'mValue'");
    target.mValue = ((EditTextBackEvent)view);
    view = finder.findRequiredView(source, R.id.value_subtitle, "field 'mValueSubtitle'");
    target.mValueSubtitle = ((TextView)view);
    view = finder.findRequiredView(source, R.id.container, "field 'mContainer'");
    target.mContainer = ((RelativeLayout)view);
    view = finder.findRequiredView(source, R.id.value_container, "field 'mValueContainer'");
    target.mValueContainer = ((LinearLayout)view);
    view = finder.findRequiredView(source, R.id.photo_container, "field 'mPhotoContainer'");
    target.mPhotoContainer = ((RelativeLayout)view);
    view = finder.findRequiredView(source, R.id.background, "field 'mBackground'");
    target.mBackground = ((ImageView)view);
  }

  /**
   * Nulls only the fields that inject assigned; any code touching these views after reset would
   * hit a NullPointerException.
   */
  public static void reset(com.tordalor.activities.IftttEventBuilderActivity target)
  {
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
