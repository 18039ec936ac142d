/*
 * Binds the time text view that every StreamItemAdapter holder shares. Each subclass injector
 * calls inject and reset here before handling its own fields.
 */
package com.tordalor.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tordalor.R;

public class StreamItemAdapter$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final StreamItemAdapter.ViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.time, "field 'time'");
    target.time = (TextView) view;
  }

  public static void reset(StreamItemAdapter.ViewHolder target) {
    target.time = null;
  }
}
