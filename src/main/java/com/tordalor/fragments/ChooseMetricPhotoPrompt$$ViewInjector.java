/*
 * Binds the metric photo prompt's library, camera and stock buttons to the views with matching ids
 * found through the given finder and source. reset nulls those three fields again, so inject must
 * run before the buttons are read.
 */
package com.tordalor.fragments;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.tordalor.R;

public class ChooseMetricPhotoPrompt$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.tordalor.fragments.ChooseMetricPhotoPrompt target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description when the id is missing from the
    // source, so all three buttons must exist in the layout.
    view = finder.findRequiredView(source, R.id.choose_from_library, "field 'mFromLibrary'");
    target.mFromLibrary = (Button) view;
    view = finder.findRequiredView(source, R.id.choose_from_camera, "field 'mFromCamera'");
    target.mFromCamera = (Button) view;
    view = finder.findRequiredView(source, R.id.choose_from_stock, "field 'mFromStock'");
    target.mFromStock = (Button) view;
  }

  public static void reset(com.tordalor.fragments.ChooseMetricPhotoPrompt target) {
    target.mFromLibrary = null;
    target.mFromCamera = null;
    target.mFromStock = null;
  }
}
