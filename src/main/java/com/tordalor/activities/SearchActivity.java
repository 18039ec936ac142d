/*
 * Search screen with two tabs in a ViewPager, filled by SearchTabAdapter and labelled by a
 * SlidingTabLayout. Each page change records the active tab and switches the search field's hint.
 * Pressing Enter in the field hides the keyboard and posts a SearchRequest with the trimmed query
 * and the active tab on the bus, for subscribers to run the search. The optional "page" extra is
 * passed on to the adapter.
 */
package com.tordalor.activities;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.tordalor.R;
import com.tordalor.adapters.SearchTabAdapter;
import com.tordalor.events.BusProvider;
import com.tordalor.widget.SlidingTabLayout;

public class SearchActivity extends BaseActionBarActivity
        implements ViewPager.OnPageChangeListener, TextView.OnEditorActionListener {
    private static final String TAG = "SearchActivity";

    @InjectView(R.id.view_pager) ViewPager mViewPager;
    @InjectView(R.id.search) EditText mSearchQuery;
    @InjectView(R.id.sliding_tabs) SlidingTabLayout mSlidingTabs;

    private SearchTabAdapter mTabAdapter;
    /**
     * Tab index sent with each SearchRequest; 0 until a page-selected callback arrives.
     */
    private int mActiveTab = 0;
    /**
     * From the "page" extra, 0 when absent; it is only passed on to SearchTabAdapter.
     */
    private int mAddToPage = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);
        ButterKnife.inject(this);

        // check for params
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("page")) {
                mAddToPage = extras.getInt("page");
            }
        }

        mTabAdapter = new SearchTabAdapter(getSupportFragmentManager(), this, mAddToPage);
        mViewPager.setAdapter(mTabAdapter);
        // Give the SlidingTabLayout the ViewPager, this must be done AFTER the ViewPager has had
        // it's PagerAdapter set.
        mSlidingTabs.setDistributeEvenly(true);
        mSlidingTabs.setViewPager(mViewPager);
        mSlidingTabs.setOnPageChangeListener(this);
        mSearchQuery.setOnEditorActionListener(this);
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {}

    @Override
    public void onPageSelected(int position) {
        mActiveTab = position;
        String hint = "";
        // Positions other than 0 and 1 leave the hint empty.
        switch (position) {
            case 0:
                hint = "Search for Numbers";
                break;
            case 1:
                hint = "Search for People";
                break;
        }
        mSearchQuery.setHint(hint);
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    @Override
    public boolean onEditorAction(TextView textView, int actionId, KeyEvent keyEvent) {
        // IME_NULL with a key event means the Enter key. Checking ACTION_DOWN posts one request
        // per press instead of a second one on key-up. Other editor actions fail the first test,
        // so a null keyEvent is never read.
        if (actionId == EditorInfo.IME_NULL && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            dismissKeyboard();
            BusProvider.getInstance().post(new SearchRequest(mSearchQuery.getText().toString().trim(), mActiveTab));
        }
        // Returning false lets the EditText still apply its default handling.
        return false;
    }

    private void dismissKeyboard(){
        InputMethodManager imm =(InputMethodManager)getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mSearchQuery.getWindowToken(), 0);
    }

    /**
     * Bus event payload; activeTab 0 is the numbers tab and 1 the people tab, matching the hints
     * set in onPageSelected.
     */
    public static class SearchRequest {
        public String query;
        public int activeTab;

        public SearchRequest(String query, int activeTab) {
            this.query = query;
            this.activeTab = activeTab;
        }
    }
}
