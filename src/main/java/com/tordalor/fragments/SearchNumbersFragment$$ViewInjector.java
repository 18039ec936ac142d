/*
 * Binds the fragment's list view by looking up R.id.list_view in the given source and casting it
 * to ListView; reset sets the field back to null to drop the reference.
 */
package com.tordalor.fragments;

import android.view.View;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.tordalor.R;

public class SearchNumbersFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final com.tordalor.fragments.SearchNumbersFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.list_view, "field 'mListView'");
    target.mListView = (ListView) view;
  }

  public static void reset(com.tordalor.fragments.SearchNumbersFragment target) {
    target.mListView = null;
  }
}
