/*
 * Binds a LikeViewHolder's views. The base injector fills time, then the user name, avatar and
 * comment views are looked up by id as required views. The adapter uses the comment view for a
 * fixed label rather than comment text. reset nulls the same fields, again delegating time to the
 * base injector.
 */
package com.tordalor.adapters;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tordalor.R;

public class StreamItemAdapter$LikeViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final StreamItemAdapter.LikeViewHolder target, Object source) {
    StreamItemAdapter$ViewHolder$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.user_full_name, "field 'userFullName'");
    target.userFullName = (TextView) view;
    view = finder.findRequiredView(source, R.id.avatar, "field 'avatar'");
    target.avatar = (ImageView) view;
    view = finder.findRequiredView(source, R.id.comment, "field 'comment'");
    target.comment = (TextView) view;
  }

  /**
   * Clears the base field first, then the three fields specific to a like row.
   */
  public static void reset(StreamItemAdapter.LikeViewHolder target) {
    StreamItemAdapter$ViewHolder$$ViewInjector.reset(target);
    target.userFullName = null;
    target.avatar = null;
    target.comment = null;
  }
}
