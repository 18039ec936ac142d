/*
 * Binds and clears the background image of one StockPhotoChooser.ViewHolder for ButterKnife.
 */
package com.tordalor.fragments;

import android.view.View;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.tordalor.R;

public class StockPhotoChooser$ViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.tordalor.fragments.StockPhotoChooser.ViewHolder target, Object source) {
    View view;
    // Required lookup on the inflated cell view: the stock_photo_cell layout must contain a
    // background view.
    view = finder.findRequiredView(source, R.id.background, "field 'background'");
    target.background = (ImageView) view;
  }

  public static void reset(com.tordalor.fragments.StockPhotoChooser.ViewHolder target) {
    target.background = null;
  }
}
