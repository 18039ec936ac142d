/*
 * Shows discover lists in a tabbed view pager and opens a metric's detail screen when a list item
 * is clicked. Selecting a tab posts a DiscoverRequest on the Otto bus naming the list to fetch,
 * and clicks come back as DiscoverItemClickEvent. The page index from the launch extras plays no
 * part in display; it is only passed on with each opened metric.
 */
package com.tordalor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.util.Log;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.tordalor.Constants;
import com.tordalor.R;
import com.tordalor.adapters.DiscoverTabAdapter;
import com.tordalor.api.models.Metric;
import com.tordalor.events.BusProvider;
import com.tordalor.events.DiscoverItemClickEvent;
import com.tordalor.events.DiscoverRequest;
import com.tordalor.widget.SlidingTabLayout;
import com.squareup.otto.Subscribe;

public class DiscoverActivity extends BaseActionBarActivity implements ViewPager.OnPageChangeListener {
    private static final String TAG = "DiscoverActivity";
    @InjectView(R.id.view_pager)
    ViewPager mViewPager;

    @InjectView(R.id.sliding_tabs)
    SlidingTabLayout mSlidingTabs;

    private DiscoverTabAdapter mTabAdapter;
    /**
     * mActiveTab holds the last selected position; mAddToPage is the page index from the launch
     * extras, 0 when absent, and is only forwarded.
     */
    private int mActiveTab = 0;
    private int mAddToPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_discover);
        ButterKnife.inject(this);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null && bundle.containsKey("page")) {
            mAddToPage = bundle.getInt("page");
        }

        // The adapter gets the support fragment manager, so the tab fragments belong to this
        // activity.
        mTabAdapter = new DiscoverTabAdapter(getSupportFragmentManager(), this);
        mViewPager.setAdapter(mTabAdapter);
        mSlidingTabs.setDistributeEvenly(true);
        mSlidingTabs.setViewPager(mViewPager);
        // Page changes reach this activity through the tab strip's listener, not by registering on
        // mViewPager directly.
        mSlidingTabs.setOnPageChangeListener(this);
    }

    /**
     * Required by OnPageChangeListener; scroll offsets and scroll state are not used.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Tab position decides the request type: tab 0 posts DiscoverRequest(DISCOVER_EDITORS_PICKS)
     * and tab 1 posts DiscoverRequest(DISCOVER_POPULAR). Any other position posts nothing.
     */
    @Override
    public void onPageSelected(int position) {
        mActiveTab = position;

        // ask the selected tab to fetch its list
        if (mActiveTab == 0) {
            BusProvider.getInstance().post(new DiscoverRequest(Constants.DISCOVER_EDITORS_PICKS));
        } else if (mActiveTab == 1) {
            BusProvider.getInstance().post(new DiscoverRequest(Constants.DISCOVER_POPULAR));
        }
    }

    @Override
    public void onPageScrollStateChanged(int i) {

    }




    @Subscribe
    public void onDiscoverItemClickEvent(DiscoverItemClickEvent event) {
        Log.i(TAG, "onDiscoverItemClickEvent");
        // The event carries the clicked list's adapter and position, so the item is read from that
        // adapter and cast to Metric.
        Metric metric = (Metric) event.adapter.getItem(event.position);
        Intent intent = new Intent(this.getApplicationContext(), DisplayMetricDetailsActivity.class);
        intent.putExtra("metric", metric);
        // Forwards the page index from this activity's launch extras, 0 if none was given.
        intent.putExtra("page", mAddToPage);
        startActivity(intent);
    }

}
