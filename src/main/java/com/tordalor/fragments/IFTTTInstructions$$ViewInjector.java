/*
 * Takes the logo image and the three buttons from the inflated layout by id, casts each to its
 * widget type and stores it in the matching field of the instructions dialog. The reset method
 * sets all four fields back to null so the dialog stops holding those views.
 */
package com.tordalor.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.tordalor.R;

public class IFTTTInstructions$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.tordalor.fragments.IFTTTInstructions target, Object source) {
    View view;
    // Each lookup is required, so a missing id fails right away with a message naming the field.
    view = finder.findRequiredView(source, R.id.logo, "field 'mLogo'");
    target.mLogo = (ImageView) view;
    view = finder.findRequiredView(source, R.id.popular, "field 'mPopular'");
    target.mPopular = (Button) view;
    view = finder.findRequiredView(source, R.id.create_new_recipe, "field 'mCreateNew'");
    target.mCreateNew = (Button) view;
    view = finder.findRequiredView(source, R.id.do_it_later, "field 'mDoItLater'");
    target.mDoItLater = (Button) view;
  }

  public static void reset(com.tordalor.fragments.IFTTTInstructions target) {
    target.mLogo = null;
    target.mPopular = null;
    target.mCreateNew = null;
    target.mDoItLater = null;
  }
}
