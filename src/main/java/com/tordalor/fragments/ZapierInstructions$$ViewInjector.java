/*
 * Binds and clears ZapierInstructions' four views: inject looks up the logo and the popular,
 * create-new and do-it-later buttons by id in the source and casts them into the dialog's fields,
 * while reset sets all four back to null.
 */
package com.tordalor.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import butterknife.ButterKnife;

import com.tordalor.R;

public class ZapierInstructions$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final ZapierInstructions target, Object source) {
    View view;
    // Each lookup fails with the quoted field description if its id is missing from the layout.
    view = finder.findRequiredView(source, R.id.logo, "field 'mLogo'");
    target.mLogo = (ImageView) view;
    view = finder.findRequiredView(source, R.id.popular, "field 'mPopular'");
    target.mPopular = (Button) view;
    view = finder.findRequiredView(source, R.id.create_new_recipe, "field 'mCreateNew'");
    target.mCreateNew = (Button) view;
    view = finder.findRequiredView(source, R.id.do_it_later, "field 'mDoItLater'");
    target.mDoItLater = (Button) view;
  }

  public static void reset(ZapierInstructions target) {
    target.mLogo = null;
    target.mPopular = null;
    target.mCreateNew = null;
    target.mDoItLater = null;
  }
}
