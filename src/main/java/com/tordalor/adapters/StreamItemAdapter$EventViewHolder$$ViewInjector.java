/*
 * Binds an EventViewHolder. The base injector sets time, then the value text view is looked up by
 * id as a required view. reset nulls both fields through the same chain.
 */
package com.tordalor.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tordalor.R;

public class StreamItemAdapter$EventViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final StreamItemAdapter.EventViewHolder target, Object source) {
    StreamItemAdapter$ViewHolder$$ViewInjector.inject(finder, target, source);
    View view;
    view = finder.findRequiredView(source, R.id.value, "field 'value'");
    target.value = (TextView) view;
  }

  public static void reset(StreamItemAdapter.EventViewHolder target) {
    StreamItemAdapter$ViewHolder$$ViewInjector.reset(target);
    target.value = null;
  }
}
