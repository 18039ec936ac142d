/*
 * Binds each view field of the metric permissions editor to its view in the layout, and clears
 * those fields again. ButterKnife calls it for that activity. inject looks up every view by
 * resource id through the finder, casts it to the field's widget type and assigns it. reset nulls
 * the same fields.
 */
package com.tordalor.activities;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tordalor.R;
import com.tordalor.views.AutoCompletePersonSearchView;

public class MetricPermissionsEditorActivity$$ViewInjector {
  /**
   * findRequiredView fails with an error when source has no view with the given id, and the quoted
   * field name is used in that error's message. Each cast fails if the layout declares a different
   * widget type for that id. Each lookup stands alone, so the order of these pairs does not
   * matter, but every annotated field must have a pair here.
   */
  public static void inject(ButterKnife.Finder finder, MetricPermissionsEditorActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.search_users, "field 'mSearchView'");
    target.mSearchView = (AutoCompletePersonSearchView) view;
    view = finder.findRequiredView(source, R.id.permissions_container, "field 'mPermissionsContainer'");
    target.mPermissionsContainer = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.row_can_view, "field 'mRowCanView'");
    target.mRowCanView = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.row_can_update, "field 'mRowCanUpdate'");
    target.mRowCanUpdate = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.row_can_edit, "field 'mRowCanEdit'");
    target.mRowCanEdit = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.row_can_change_permissions, "field 'mRowCanChangePermissions'");
    target.mRowCanChangePermissions = (LinearLayout) view;
    view = finder.findRequiredView(source, R.id.can_view_checkmark, "field 'mCanViewCheckmark'");
    target.mCanViewCheckmark = (CheckBox) view;
    view = finder.findRequiredView(source, R.id.can_update_checkmark, "field 'mCanUpdateCheckmark'");
    target.mCanUpdateCheckmark = (CheckBox) view;
    view = finder.findRequiredView(source, R.id.can_edit_checkmark, "field 'mCanEditCheckmark'");
    target.mCanEditCheckmark = (CheckBox) view;
    view = finder.findRequiredView(source, R.id.can_change_permissions_checkmark, "field 'mCanChangePermissionsCheckmark'");
    target.mCanChangePermissionsCheckmark = (CheckBox) view;
    view = finder.findRequiredView(source, R.id.person_info, "field 'mPersonInfoContainer'");
    target.mPersonInfoContainer = (RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.avatar, "field 'mAvatar'");
    target.mAvatar = (ImageView) view;
    view = finder.findRequiredView(source, R.id.user_full_name, "field 'mFullName'");
    target.mFullName = (TextView) view;
    view = finder.findRequiredView(source, R.id.user_name, "field 'mUserName'");
    target.mUserName = (TextView) view;
  }

  /**
   * Nulls exactly the fourteen fields that inject assigns, so the activity holds no view
   * references afterwards. Any code that reads these fields after reset sees null.
   */
  public static void reset(MetricPermissionsEditorActivity target) {
    target.mSearchView = null;
    target.mPermissionsContainer = null;
    target.mRowCanView = null;
    target.mRowCanUpdate = null;
    target.mRowCanEdit = null;
    target.mRowCanChangePermissions = null;
    target.mCanViewCheckmark = null;
    target.mCanUpdateCheckmark = null;
    target.mCanEditCheckmark = null;
    target.mCanChangePermissionsCheckmark = null;
    target.mPersonInfoContainer = null;
    target.mAvatar = null;
    target.mFullName = null;
    target.mUserName = null;
  }
}
