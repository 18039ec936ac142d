/*
 * Binds a CommentViewHolder's views. inject first fills the shared time field through the base
 * ViewHolder injector, then looks up the user name, comment and avatar by id in source. reset
 * clears the same fields in the same layered order. findRequiredView makes a layout that lacks any
 * of these ids fail at inject time instead of leaving a null field.
 */
package com.tordalor.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tordalor.R;

public class StreamItemAdapter$CommentViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final StreamItemAdapter.CommentViewHolder target, Object source) {
    StreamItemAdapter$ViewHolder$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.user_full_name, "field 'userFullName'");
    target.userFullName = (TextView) view;
    view = finder.findRequiredView(source, R.id.comment, "field 'comment'");
    target.comment = (TextView) view;
    view = finder.findRequiredView(source, R.id.avatar, "field 'avatar'");
    target.avatar = (ImageView) view;
  }

  /**
   * Nulls every bound reference so the holder no longer points at the views.
   */
  public static void reset(StreamItemAdapter.CommentViewHolder target) {
    StreamItemAdapter$ViewHolder$$ViewInjector.reset(target);
    target.userFullName = null;
    target.comment = null;
    target.avatar = null;
  }
}
