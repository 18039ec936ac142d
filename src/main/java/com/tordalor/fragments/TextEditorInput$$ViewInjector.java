/*
 * Binds and clears TextEditorInput's text field, two buttons and title by resource id for
 * ButterKnife. Each lookup is required, so the layout must contain all four ids or binding fails.
 * reset clears the same four fields, leaving no references to old views after the layout is torn
 * down.
 */
package com.tordalor.fragments;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.tordalor.R;

public class TextEditorInput$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.tordalor.fragments.TextEditorInput target, Object source) {
    View view;
    // Each lookup reuses the same local and casts to the field's type, so a view of a different
    // type under that id fails with a cast error.
    view = finder.findRequiredView(source, R.id.share_text, "field 'mEditText'");
    target.mEditText = (EditText) view;
    view = finder.findRequiredView(source, R.id.cancel, "field 'mCancel'");
    target.mCancel = (Button) view;
    view = finder.findRequiredView(source, R.id.post, "field 'mPost'");
    target.mPost = (Button) view;
    view = finder.findRequiredView(source, R.id.title, "field 'mTitle'");
    target.mTitle = (TextView) view;
  }

  public static void reset(com.tordalor.fragments.TextEditorInput target) {
    target.mEditText = null;
    target.mCancel = null;
    target.mPost = null;
    target.mTitle = null;
  }
}
