/*
 * Fills the eight public view fields of a GridCellViewHolder by finding each id under the source
 * and casting the view to the field's declared type, and reset sets every field back to null. Ids
 * and field names mostly match but two differ in spelling, so renaming either side means changing
 * both places.
 */
package com.tordalor.views;

import android.view.View;

import butterknife.ButterKnife;

import com.tordalor.R;

public class GridCellViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.tordalor.views.GridCellViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.cell, "field 'cell'");
    target.cell = (android.widget.RelativeLayout) view;
    view = finder.findRequiredView(source, R.id.background, "field 'background'");
    target.background = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.avatar, "field 'avatar'");
    target.avatar = (de.hdodenhof.circleimageview.CircleImageView) view;
    // Id channel_avatar feeds field channelAvatar.
    view = finder.findRequiredView(source, R.id.channel_avatar, "field 'channelAvatar'");
    target.channelAvatar = (de.hdodenhof.circleimageview.CircleImageView) view;
    view = finder.findRequiredView(source, R.id.primary_value, "field 'primaryValue'");
    target.primaryValue = (me.grantland.widget.AutofitTextView) view;
    view = finder.findRequiredView(source, R.id.secondary_value, "field 'secondaryValue'");
    target.secondaryValue = (android.widget.TextView) view;
    view = finder.findRequiredView(source, R.id.tertiary_value, "field 'tertiaryValue'");
    target.tertiaryValue = (me.grantland.widget.AutofitTextView) view;
    // Id add_check_mark feeds field addCheckmark, with a lowercase m.
    view = finder.findRequiredView(source, R.id.add_check_mark, "field 'addCheckmark'");
    target.addCheckmark = (android.widget.ImageView) view;
  }

  /**
   * After this, the holder's hashCode and any equals call against another object read a null cell
   * and throw NullPointerException.
   */
  public static void reset(com.tordalor.views.GridCellViewHolder target) {
    target.cell = null;
    target.background = null;
    target.avatar = null;
    target.channelAvatar = null;
    target.primaryValue = null;
    target.secondaryValue = null;
    target.tertiaryValue = null;
    target.addCheckmark = null;
  }
}
