/*
 * Binds SearchActivity's view pager, search field and sliding tab strip by id through the
 * ButterKnife finder, casting each view to its field type. reset nulls all three so the activity
 * stops holding the views.
 */
package com.tordalor.activities;

import android.view.View;

import butterknife.ButterKnife;

import com.tordalor.R;

public class SearchActivity$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, final com.tordalor.activities.SearchActivity target, Object source) {
        View view;
        view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
        target.mViewPager = (android.support.v4.view.ViewPager) view;
        view = finder.findRequiredView(source, R.id.search, "field 'mSearchQuery'");
        target.mSearchQuery = (android.widget.EditText) view;
        view = finder.findRequiredView(source, R.id.sliding_tabs, "field 'mSlidingTabs'");
        // A view whose type does not match this cast raises ClassCastException here.
        target.mSlidingTabs = (com.tordalor.widget.SlidingTabLayout) view;
    }

    public static void reset(com.tordalor.activities.SearchActivity target) {
        target.mViewPager = null;
        target.mSearchQuery = null;
        target.mSlidingTabs = null;
    }
}
