/*
 * Binds DiscoverActivity's view pager and sliding tab strip fields to views found by resource id,
 * casting each to the field's type, and reset sets both back to null. The fields must not be
 * private for this class to assign them.
 */
package com.tordalor.activities;

import android.support.v4.view.ViewPager;
import android.view.View;

import butterknife.ButterKnife;

import com.tordalor.R;
import com.tordalor.widget.SlidingTabLayout;

public class DiscoverActivity$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, final DiscoverActivity target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.view_pager, "field 'mViewPager'");
    target.mViewPager = (ViewPager) view;
    view = finder.findRequiredView(source, R.id.sliding_tabs, "field 'mSlidingTabs'");
    target.mSlidingTabs = (SlidingTabLayout) view;
  }

  public static void reset(DiscoverActivity target) {
    target.mViewPager = null;
    target.mSlidingTabs = null;
  }
}
