/*
 * Binds five views of the profile layout to fields of UserProfileViewActivity: inject finds each
 * one by resource id and casts it to the field's type, and reset sets the same fields back to
 * null.
 */
package com.tordalor.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.tordalor.R;

// Generated code from Butter Knife. Do not modify!
public class UserProfileViewActivity$$ViewInjector {
  /**
   * Every lookup is required, so a layout lacking one of these ids fails here, with the quoted
   * field name in the message.
   */
  public static void inject(ButterKnife.Finder finder, final com.tordalor.activities.UserProfileViewActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.avatar, "field 'mAvatar'");
    target.mAvatar = (de.hdodenhof.circleimageview.CircleImageView) view;
    view = finder.findRequiredView(source, R.id.full_name, "field 'mFullName'");
    target.mFullName = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.user_name, "field 'mUserName'");
    target.mUserName = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.location, "field 'mLocation'");
    target.mLocation = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.grid_view, "field 'mGridView'");
    target.mGridView = (android.widget.GridView) view;
  }

  public static void reset(com.tordalor.activities.UserProfileViewActivity target) {
    target.mAvatar = null;
    target.mFullName = null;
    target.mUserName = null;
    target.mLocation = null;
    target.mGridView = null;
  }
}
