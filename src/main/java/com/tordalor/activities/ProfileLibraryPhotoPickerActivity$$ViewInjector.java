/*
 * Binds the photo picker's status text: inject finds the required view with id message in the
 * source and stores it as mMessage, and reset sets that field back to null.
 */
package com.tordalor.activities;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tordalor.R;

public class ProfileLibraryPhotoPickerActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.tordalor.activities.ProfileLibraryPhotoPickerActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.message, "field 'mMessage'");
    target.mMessage = (TextView) view;
  }

  public static void reset(com.tordalor.activities.ProfileLibraryPhotoPickerActivity target) {
    target.mMessage = null;
  }
}
