package com.tordalor.views;

import android.view.View;

import butterknife.ButterKnife;

import com.tordalor.R;

/**
 * Binds the holder's two public view fields by finding each id under the given source and casting
 * the found view; reset clears both so the holder no longer references them.
 */
public class AddMetricViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.tordalor.views.AddMetricViewHolder target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.background, "field 'background'");
    target.background = (android.widget.ImageView) view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = (me.grantland.widget.AutofitTextView) view;
  }

  public static void reset(com.tordalor.views.AddMetricViewHolder target) {
    target.background = null;
    target.title = null;
  }
}
