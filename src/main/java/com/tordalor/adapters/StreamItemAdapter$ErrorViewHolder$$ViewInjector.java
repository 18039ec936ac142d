/*
 * Binds an ErrorViewHolder. The base injector sets time, then the comment text view is looked up
 * by id as a required view. reset nulls both fields through the same chain.
 */
package com.tordalor.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tordalor.R;

public class StreamItemAdapter$ErrorViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final StreamItemAdapter.ErrorViewHolder target, Object source) {
    StreamItemAdapter$ViewHolder$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.comment, "field 'comment'");
    target.comment = (TextView) view;
  }

  public static void reset(StreamItemAdapter.ErrorViewHolder target) {
    StreamItemAdapter$ViewHolder$$ViewInjector.reset(target);
    target.comment = null;
  }
}
