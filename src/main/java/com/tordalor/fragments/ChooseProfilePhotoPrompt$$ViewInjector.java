/*
 * Binds the profile photo prompt's library and camera buttons to views with matching ids through
 * the given finder and source; reset nulls both fields, so inject must run before the buttons are
 * used.
 */
package com.tordalor.fragments;

import android.view.View;
import android.widget.Button;

import butterknife.ButterKnife;

import com.tordalor.R;

public class ChooseProfilePhotoPrompt$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.tordalor.fragments.ChooseProfilePhotoPrompt target, Object source) {
    View view;
    // findRequiredView fails with the quoted field description if either id is missing from the
    // source layout.
    view = finder.findRequiredView(source, R.id.choose_from_library, "field 'mFromLibrary'");
    target.mFromLibrary = (Button) view;
    view = finder.findRequiredView(source, R.id.choose_from_camera, "field 'mFromCamera'");
    target.mFromCamera = (Button) view;
  }

  public static void reset(com.tordalor.fragments.ChooseProfilePhotoPrompt target) {
    target.mFromLibrary = null;
    target.mFromCamera = null;
  }
}
