/*
 * Hosts the portrait dashboard: a toolbar holding a logo and page indicator, a slide-out
 * navigation drawer, and a swipeable pager of tile grids sized from SubscriptionDataSource plus
 * one trailing blank page. onCreateView builds the toolbar, drawer and pager, and the @Subscribe
 * handlers then keep the pager adapter in step with the data source, jump to requested pages and
 * move dragged metrics between pages. A drag request passes through onDraggerRequestPageChange,
 * which sets mIsHandlingCrossPageTransition, into handlePage, which moves the metric in the data
 * source and in both grid adapters, switches page and schedules mResetDragger to clear the flag.
 * mCurrentPage, kept current by the page-change listener, is shared by the drawer launches, the
 * add-tile action and the drag logic.
 */
package com.tordalor.fragments;

import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.DrawerLayout;
import android.support.v7.app.ActionBarDrawerToggle;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.flurry.android.FlurryAgent;
import com.tordalor.Constants;
import com.tordalor.R;
import com.tordalor.Settings;
import com.tordalor.activities.ChannelChooserActivity;
import com.tordalor.activities.DashboardActivity;
import com.tordalor.activities.DiscoverActivity;
import com.tordalor.activities.EditProfileActivity;
import com.tordalor.activities.SearchActivity;
import com.tordalor.activities.SettingsActivity;
import com.tordalor.adapters.DrawerItemAdapter;
import com.tordalor.adapters.GridViewPagerAdapter;
import com.tordalor.api.models.Metric;
import com.tordalor.datasources.SubscriptionDataSource;
import com.tordalor.events.AllowGridPaging;
import com.tordalor.events.BusProvider;
import com.tordalor.events.DashboardGridDidChangePage;
import com.tordalor.events.DraggerRequestPageChange;
import com.tordalor.events.DraggerReset;
import com.tordalor.events.GridPagerNavigateToPageRequest;
import com.tordalor.events.RefreshGridCells;
import com.tordalor.events.ReorganizePagesWithPagesRemovedFromDataSource;
import com.tordalor.managers.MetricsManager;
import com.tordalor.services.GcmRegistrationService;
import com.tordalor.services.SubscriptionUpdateSessionService;
import com.tordalor.ui.DrawerItem;
import com.tordalor.views.NumerousCirclePageIndicator;
import com.tordalor.views.SwipeLockableViewPager;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;

public class DashboardPortraitContainer extends BaseFragment implements AdapterView.OnItemClickListener {
    private static final String TAG = "PortraitContainer:taco";
    /**
     * Separate log tag for tile drag-and-drop messages from handlePage and the dragger handlers,
     * so they can be filtered apart from TAG.
     */
    private static final String DRAG_TAG = "drag";


    private ListView mDrawerList;
    private DrawerLayout mDrawerLayout;
    private ActionBarDrawerToggle mDrawerToggle;
    private DrawerItemAdapter mDrawerAdapter;
    private List<DrawerItem> mDrawerItems;

    private GridViewPagerAdapter mGridViewPagerAdapter;
    private SwipeLockableViewPager mViewPager;
    private NumerousCirclePageIndicator mIndicator;
    private Toolbar mToolbar;

    /**
     * Initial pager position, read from the "page" argument and applied without animation at the
     * end of onCreateView; stays 0 when the argument is absent.
     */
    private int goToPage = 0;
    /**
     * Index of the last page reported by onPageSelected. It is sent as the "page" extra to the
     * add-tile, search and discover screens, and it is the base for LEFT/RIGHT drag moves.
     */
    private int mCurrentPage = 0;

    /**
     * Set to true whenever a page change comes from a tile drag; onPageSelected only logs it.
     */
    private boolean mPageChangeFromTileDrag = false;

    private Handler mHandler;
    /**
     * Guard so only one cross-page drag request is handled at a time. onDraggerRequestPageChange
     * sets it, and mResetDragger or onDraggerReset clears it.
     */
    private boolean mIsHandlingCrossPageTransition = false;
    /**
     * Posted with a delay from handlePage; until it runs, further drag page-change requests return
     * early.
     */
    private Runnable mResetDragger = new Runnable() {
        @Override
        public void run() {
            mIsHandlingCrossPageTransition = false;
        }
    };

    /**
     * Use this factory rather than the bare constructor: onCreateView calls
     * getArguments().containsKey, so the fragment needs an arguments bundle, and the stored page
     * becomes the pager's first position.
     */
    public static DashboardPortraitContainer newInstance(int goToPage) {
        DashboardPortraitContainer dashboard = new DashboardPortraitContainer();
        Bundle args = new Bundle();
        args.putInt("page", goToPage);
        dashboard.setArguments(args);
        return dashboard;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The instance survives configuration changes, so onCreate runs once. Its child fragment
        // manager does not: the pager's adapter is built on it in onCreateView.
        setRetainInstance(true);
        setHasOptionsMenu(true);

        // The GCM registration service is started only while the fragment is visible, and it is
        // started through the application context.
        if(!this.isHidden()) {
            Intent gcmIntent = new Intent(getActivity().getApplicationContext(), GcmRegistrationService.class);
            getActivity().getApplicationContext().startService(gcmIntent);
        }

        // A no-argument Handler binds to the calling thread's Looper, so mResetDragger runs on the
        // main thread that runs onCreate.
        mHandler = new Handler();
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // The inflated menu contains action_add, which onOptionsItemSelected routes to
        // launchAddMetric.
        inflater.inflate(R.menu.activity_dashboard, menu);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // The layout supplies the pager, toolbar, drawer list and drawer layout that are looked up
        // below; each lookup is cast directly.
        View rootView = inflater.inflate(R.layout.activity_dashboard, container, false);

        /**
         * Setup the main viewpager
         */
        mViewPager = (SwipeLockableViewPager) rootView.findViewById(R.id.view_pager);

        /**
         * Setup toolbar title, icon etc.
         */
        getActivity().setTitle(null);

        mToolbar = (Toolbar) rootView.findViewById(R.id.toolbar);
        LinearLayout.LayoutParams toolBarParams =  new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        // set the toolbar gravity to center
        toolBarParams.gravity = Gravity.CENTER;
        mToolbar.setLayoutParams(toolBarParams);

        // These params centre the logo-and-indicator column horizontally inside the toolbar.
        Toolbar.LayoutParams iconLayoutParams = new Toolbar.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        iconLayoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        // linear layout to hold image and page indicator in center of toolbar
        LinearLayout logoContainer = new LinearLayout(getActivity());
        logoContainer.setOrientation(LinearLayout.VERTICAL);

        logoContainer.setLayoutParams(iconLayoutParams);

        // toolbar logo
        ImageView logoIcon = new ImageView(getActivity());

        // nav icon
        logoIcon.setImageDrawable(getResources().getDrawable(R.drawable.nav_logo));
        logoContainer.addView(logoIcon);

        // add the onClick to go to the front-most page
        logoContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToFirstPage();
            }
        });

        // The indicator stacks under the logo. Its pager and page-change listener are attached
        // only after the adapter exists, further down.
        mIndicator = new NumerousCirclePageIndicator(getActivity());
        LinearLayout.LayoutParams indicatorLayoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        mIndicator.setPadding(2, 2, 2, 2);
        mIndicator.setLayoutParams(indicatorLayoutParams);
        logoContainer.addView(mIndicator);

        mToolbar.addView(logoContainer);
        mToolbar.setTitle(null);

        ((DashboardActivity) getActivity()).setSupportActionBar(mToolbar);

        /**
         * Setup navigation drawer
         */
        mDrawerList = (ListView) rootView.findViewById(R.id.navigation_drawer);
        mDrawerLayout = (DrawerLayout) rootView.findViewById(R.id.drawer_layout);
        // Must run after mToolbar is assigned, because the drawer toggle is constructed on the
        // toolbar.
        setupNavigationDrawer();


        if (getArguments().containsKey("page")) {
            goToPage = getArguments().getInt("page");
        }

        /**
         * Add the grid to the adapter, set current position etc.
         */
        SubscriptionDataSource.instance().pageCount();

        if (getArguments().containsKey("page")) {
            goToPage = getArguments().getInt("page");
        }

        /**
         * Create an adapter for our viewpager of tiles.  Need to plus 1 for the 'blank' page
         */
        int adapterPageCount = SubscriptionDataSource.instance().pageCount() + 1;
        mGridViewPagerAdapter = new GridViewPagerAdapter(getChildFragmentManager(),
                                                         adapterPageCount);

        mViewPager.setAdapter(mGridViewPagerAdapter);
        // Keeps one page on each side of the current one alive in the pager.
        mViewPager.setOffscreenPageLimit(1);
        mViewPager.setPageMargin(0);
        mIndicator.setViewPager(mViewPager);
        mIndicator.setOnPageChangeListener(mPageChangeListener);
        // No animation. An index outside the adapter's range is clamped by ViewPager to the
        // nearest valid page.
        mViewPager.setCurrentItem(goToPage, false);

        return rootView;
    }

    private void goToFirstPage() {
        // Called from the logo tap; switches to index 0 without animation.
        mViewPager.setCurrentItem(0, false);
    }

    @Override
    public void onResume() {
        super.onResume();

        if (mDrawerToggle != null) {
            // Aligns the toggle's drawer indicator with the drawer's current open or closed state.
            mDrawerToggle.syncState();
        }

        // The update-session service is started again on every resume while the fragment is
        // visible.
        if(!this.isHidden()) {
            Intent service = new Intent(getActivity(), SubscriptionUpdateSessionService.class);
            getActivity().getApplicationContext().startService(service);
        }
    }

    /**
     * Setup the navigation (slide-out) drawer
     */
    private void setupNavigationDrawer() {

        // List order is the row order. onItemClick resolves a tapped row with
        // mDrawerItems.get(position), so this list and the adapter's array must stay in the same
        // order.
        mDrawerItems = new ArrayList<DrawerItem>(10);

        mDrawerItems.add(new DrawerItem(R.drawable.ic_nav_search, "Search", Constants.DRAWER_ITEM_SEARCH));
        mDrawerItems.add(new
                DrawerItem(R.drawable.ic_nav_discover, "Discover Numbers", Constants.DRAWER_ITEM_DISCOVER_NUMBERS));
        mDrawerItems.add(new DrawerItem(R.drawable.ic_nav_profile, "Edit Profile", Constants.DRAWER_ITEM_EDIT_PROFILE));
        mDrawerItems.add(new DrawerItem(R.drawable.ic_nav_settings, "Settings", Constants.DRAWER_ITEM_SETTINGS));
        mDrawerItems.add(new DrawerItem(R.drawable.ic_nav_contact, "Contact Us", Constants.DRAWER_ITEM_CONTACT_US));
        // Passes 0 where the other items pass an icon resource, plus an extra colour;
        // Color.parseColor throws IllegalArgumentException on a malformed string.
        mDrawerItems.add(new DrawerItem(0, "Sign Out", Constants.DRAWER_ITEM_SIGN_OUT, Color.parseColor("#BE3B46")));


        int len = mDrawerItems.size();
        // toArray copies the items into a new array, so later changes to mDrawerItems do not reach
        // the adapter.
        mDrawerAdapter = new DrawerItemAdapter(getActivity(),
                                               R.layout.drawer_list_item,
                                               mDrawerItems.toArray(new DrawerItem[len]));
        mDrawerList.setAdapter(mDrawerAdapter);
        mDrawerList.setOnItemClickListener(this);

        // Ties the drawer to the toolbar's navigation button; the two strings are the open and
        // close accessibility descriptions.
        mDrawerToggle = new ActionBarDrawerToggle(getActivity(), mDrawerLayout,
                mToolbar, R.string.drawer_open,
                R.string.drawer_close);
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        // setDrawerListener replaces any listener set before, so the toggle is the drawer's only
        // listener.
        mDrawerLayout.setDrawerListener(mDrawerToggle);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean handled = true;

        // The toggle gets the item first, so a tap on the navigation button opens or closes the
        // drawer and stops here before the menu actions are checked.
        if(mDrawerToggle != null && mDrawerToggle.onOptionsItemSelected(item)) {
            return true;
        }
        if (item.getItemId() == R.id.action_add) {
            launchAddMetric();
        } else {
            handled = super.onOptionsItemSelected(item);
        }

        return handled;
    }

    private void launchAddMetric() {
        FlurryAgent.logEvent("tapped add tile");
        Intent intent = new Intent(getActivity().getApplicationContext(), ChannelChooserActivity.class);
        // pass along which page we're on so we can set the new tile
        // in the right position
        intent.putExtra("page", mCurrentPage);
        // The chooser activity receives the current page index as the "page" extra.
        startActivity(intent);
    }

    private void doSignOut() {
        FlurryAgent.logEvent("slide options: sign out");
        // Sign-out is delegated to a SocialSignOut fragment added to the activity's fragment
        // manager without a container; commit schedules the transaction rather than running it at
        // once.
        getActivity().getSupportFragmentManager().beginTransaction().add(new SocialSignOut(),
                                                                         "socialSignOut").commit();
    }

    private void contactSupport() {
        FlurryAgent.logEvent("slide options: sent support email");
        /* Create the Intent */
        final Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

        /* Fill it with Data */
        emailIntent.setType("message/rfc822");

        String email = getResources().getString(R.string.support_email);
        String subject = getResources().getString(R.string.support_subject);

        int versionCode = 16;
        String versionName = "1.0.2";

        // Builds an HTML footer: blank lines, a separator and a notice, then username, user ID,
        // app version as "name (code)", and the OS codename, release and SDK level joined by a
        // space and " - ".
        StringBuilder sb = new StringBuilder();
        sb.append("<br /><br /><br /><br /><br />-----<br />")
          .append("Please don't change anything below this line.<br />");
        sb.append("Username: ").append(Settings.getUserName()).append("<br />");
        sb.append("User ID: ").append(Settings.getUserId()).append("<br />");
        sb.append("App version: ").append(versionName).append(" (").append(versionCode)
          .append(")<br />");
        sb.append("OS version: ").append(Build.VERSION.CODENAME).append(" ")
          .append(Build.VERSION.RELEASE).append(" - ")
          .append(Build.VERSION.SDK_INT);

        // EXTRA_EMAIL expects a String array even for a single recipient.
        emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{email});
        emailIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
        // Html.fromHtml turns the <br /> tags into line breaks, so the body is passed as a styled
        // CharSequence.
        emailIntent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(sb.toString()));

        /* Send it off to the Activity-Chooser */
        startActivity(Intent.createChooser(emailIntent, "Send Email Via"));

    }

    private void launchSearch() {
        FlurryAgent.logEvent("slide options: search");
        Intent intent = new Intent(getActivity().getApplicationContext(), SearchActivity.class);
        // Like add-tile, search receives the current page index.
        intent.putExtra("page", mCurrentPage);
        startActivity(intent);
    }

    private void launchEditProfile() {
        FlurryAgent.logEvent("slide options: edit profile");
        Intent intent = new Intent(getActivity().getApplicationContext(), EditProfileActivity.class);
        startActivity(intent);
    }

    private void launchSettings() {
        FlurryAgent.logEvent("slide options: app settings");
        Intent intent = new Intent(getActivity().getApplicationContext(), SettingsActivity.class);
        startActivity(intent);
    }

    private void launchDiscover() {
        FlurryAgent.logEvent("slide options: discover numbers");
        Intent intent = new Intent(getActivity().getApplicationContext(), DiscoverActivity.class);
        // Discover also receives the current page index.
        intent.putExtra("page", mCurrentPage);
        startActivity(intent);
    }


    /* onClick for the left nav drawer */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        /**
         * close the drawer, do whatever needs to happen, follow up with the action.
         */
        mDrawerLayout.closeDrawers();
        // The type constant, not the row position, picks the action; each check stands alone, and
        // a type that matches none does nothing beyond closing the drawer.
        DrawerItem item = mDrawerItems.get(position);
        if (item.type == Constants.DRAWER_ITEM_DISCOVER_NUMBERS) {
            launchDiscover();
        }
        if (item.type == Constants.DRAWER_ITEM_SEARCH) {
            launchSearch();
        }
        if (item.type == Constants.DRAWER_ITEM_EDIT_PROFILE) {
            launchEditProfile();
        }
        if (item.type == Constants.DRAWER_ITEM_SETTINGS) {
            launchSettings();
        }
        if (item.type == Constants.DRAWER_ITEM_CONTACT_US) {
            contactSupport();
        }
        if (item.type == Constants.DRAWER_ITEM_SIGN_OUT) {
            doSignOut();
        }
    }

    @Subscribe
    public void onReorganizePagesWithPagesRemovedFromDataSource(ReorganizePagesWithPagesRemovedFromDataSource event) {
        Log.i(TAG, "onReorganizePagesWithPagesRemovedFromDataSource: " + event.toString());
        if (event.removedPageIndexes != null && ! event.removedPageIndexes.isEmpty()) {
            for (int removedIndex : event.removedPageIndexes) {
                Log.i(TAG, String.format("removed page index = %d", removedIndex));
            }
        }

        // newCnt is the data source's real page count; myCnt is the adapter count minus the blank
        // page. Example: data source 2 pages, adapter 4 (3 grids + blank) gives myCnt 3 and diff
        // -1, so pages are removed.
        int newCnt = SubscriptionDataSource.instance().pageCount();
        int myCnt = mGridViewPagerAdapter.getGridCount() - 1;
        int diff = newCnt - myCnt;

        Log.i(TAG, "dataSource pageCount = " + newCnt);
        Log.i(TAG, "adapterCount = " + myCnt);
        Log.i(TAG, "diff = " + diff);

        if (diff < 0) { // our adapter has more pages than the data source, remove them
            if (event.removedPageIndexes != null) {
                // Indexes are removed in the order the event lists them; the blank page is not
                // touched on this path.
                for (int removedIndex : event.removedPageIndexes) {
                    Log.i(TAG, String.format("removing page at index:%d", removedIndex));
                    mGridViewPagerAdapter.removePageAtIndex(removedIndex);
                }
            }
        } else {
            // Example: myCnt 2, newCnt 4, diff 2. Adapter indexes 0–2 (2 is blank) become 0–4: the
            // old blank at 2 is un-blanked, pages are added at 3 and 4, and index 4 is then marked
            // blank.
            if (diff > 0) { // new page to add
                // make the current last page not blank anymore
                DashboardGrid lastPage = (DashboardGrid) mGridViewPagerAdapter.lastPage();
                if (lastPage != null) {
                    lastPage.setIsBlank(false);
                }

                // Add new page(s)
                for (int i = 0; i < diff; i++) {
                    Log.i(TAG, String.format("adding page: %d", myCnt + i + 1));
                    mGridViewPagerAdapter.addPageAtIndex(myCnt + i + 1, false);
                }

                // last page should now be marked as blank
                DashboardGrid page = (DashboardGrid) mGridViewPagerAdapter.lastPage();
                page.setIsBlank(true);
            } else {
                // 0 diff in our adapter counts, but check if any pages were removed at the end
                // In which case we'll need to remove+add the current blank page to adjust
                if (event.removedPageIndexes != null &&
                    !event.removedPageIndexes.isEmpty() &&
                    event.removedPageIndexes.get(0) == (myCnt - 1)) {
                    Log.i(TAG, "pages changed, removing from index = " + (newCnt - 1));
                    mGridViewPagerAdapter.removePageAtIndex(newCnt - 1); // remove the blank page

                    // the last page is no longer blank
                    DashboardGrid lastPage = (DashboardGrid) mGridViewPagerAdapter.lastPage();
                    if (lastPage != null) {
                        lastPage.setIsBlank(false);
                    }

                    // Add a new blank page
                    mGridViewPagerAdapter.addPageAtIndex(newCnt, true); // Add new blank page
                }
            }
        }

        // Pulls the data source's current page back inside its range, stopping at 0. Example:
        // currentPage 4 with pageCount 3 steps down twice to 2, and the pager then jumps to newCnt
        // - 1 = 2.
        boolean switchedPages = false;
        while (SubscriptionDataSource.instance().currentPage() >= SubscriptionDataSource.instance().pageCount() &&
               SubscriptionDataSource.instance().currentPage() != 0) {
            SubscriptionDataSource.instance().subtractFromCurrentPage();
            switchedPages = true;
        }

        if (switchedPages) {
            // If newCnt is 0 this passes -1, which ViewPager clamps to 0.
            mViewPager.setCurrentItem(newCnt - 1, false);
        }

        // notify the adapter that the dataset has changed
        Log.i(TAG, String.format("setting page-indicator count = %d",
                                 newCnt));
        Log.i(TAG, String.format("data source count = %d",
                                 SubscriptionDataSource.instance().pageCount()));
        // Notified once, after all adapter edits; RefreshGridCells then redraws the current page's
        // cells and requestLayout lets the indicator redraw its dots for the new count.
        mGridViewPagerAdapter.notifyDataSetChanged();
        BusProvider.getInstance().post(new RefreshGridCells(mCurrentPage));
        mIndicator.requestLayout();
    }

    @Subscribe
    public void onGridPagerNavigateToPageRequest(GridPagerNavigateToPageRequest event) {
        Log.i(TAG, "onGridPagerNavigateToPageRequest: " + event.page);
        // Requests for pages the adapter does not have are ignored.
        if (mGridViewPagerAdapter.hasPage(event.page)) {
            mViewPager.setCurrentItem(event.page, false);
        }
    }

    /* called when the grid pager changes pages, via gesture */
    ViewPager.OnPageChangeListener mPageChangeListener =
            new ViewPager.OnPageChangeListener() {
        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        }

        @Override
        public void onPageSelected(int position) {
            // Subscribers get the new position inside the event; mCurrentPage is updated only
            // after this post.
            BusProvider.getInstance().post(new DashboardGridDidChangePage(position));
            Log.i(TAG, String.format("onPageSelected, position=%d, mPageChangeFromTileDrag=%s",
                                     position,
                                     mPageChangeFromTileDrag));
            mCurrentPage = position;

            // Posted after mCurrentPage is updated, so the refresh targets the newly selected
            // page.
            BusProvider.getInstance().post(new RefreshGridCells(mCurrentPage));
        }

        @Override
        public void onPageScrollStateChanged(int state) {
        }
    };

    /**
     * Moves a metric to the first slot of page newPageIndex, updating the data source and both
     * grids' adapters, then shows that page. Holding this fragment's monitor keeps calls through
     * this method from interleaving.
     */
    private void handlePage(final int newPageIndex, final Metric metric) {
        Log.i(DRAG_TAG, String.format("Insert %s on page:%d", metric.label, newPageIndex));

        // lock
        synchronized (this) {
            DashboardGrid page = (DashboardGrid) mGridViewPagerAdapter.getItem(newPageIndex);
            if (page != null) {
                // -1 means the metric is on no page yet, so it is only inserted.
                int currentPageForMetric = SubscriptionDataSource.instance().pageForMetricId(metric.id);
                if (currentPageForMetric != -1) {
                    // The old position must be read before removeMetricFromPage runs, because the
                    // grid adapter removal below needs that index.
                    int oldPosition =  SubscriptionDataSource.instance().indexOfMetric(
                            metric,
                            currentPageForMetric);
                    Log.i(DRAG_TAG, String.format(
                            "Removing %s from page: %d, position: %d",
                            metric.label,
                            currentPageForMetric,
                            oldPosition));
                    SubscriptionDataSource.instance().removeMetricFromPage(metric, currentPageForMetric);
                    DashboardGrid oldPage = (DashboardGrid) mGridViewPagerAdapter.getItem(currentPageForMetric);
                    if (oldPage.getAdapter() != null) {
                        // Mirrors the data-source removal in the old grid's adapter so that the
                        // visible grid updates in place.
                        oldPage.getAdapter().removeItemAt(oldPosition);
                        oldPage.getAdapter().notifyItemRemoved(oldPosition);
                    } else {
                        Log.i(DRAG_TAG, "old adapter NULL");
                    }
                }

                // The metric always lands at position 0 of the target page, and the grid adapter
                // mirrors the same slot.
                SubscriptionDataSource.instance().insertMetric(metric, 0, newPageIndex, false);

                if (page.getAdapter() != null) {
                    page.getAdapter().insertItemAt(0, metric.id);
                    page.getAdapter().notifyItemInserted(0);
                } else {
                    Log.i(DRAG_TAG, String.format("page.adapter(%d) is null!", newPageIndex));
                }

                // The ordering is saved only after both source and target pages are updated.
                SubscriptionDataSource.instance().saveAndPushPreferredOrdering();
                // Ends tile edit mode before the page switch.
                BusProvider.getInstance().post(new FinishEditMode());
                mPageChangeFromTileDrag = true;
                mViewPager.setCurrentItem(newPageIndex, false);

                BusProvider.getInstance().post(new AllowGridPaging(true));
                // For 2000 ms further drag page-change requests are dropped, unless onDraggerReset
                // clears the flag sooner.
                mHandler.postDelayed(mResetDragger, 2000);
            } else {
                Log.i(TAG, "** handlePage: failed to get new page from pager");
            }
        }
    }

    @Subscribe
    public void onAllowGridPaging(AllowGridPaging event) {
        Log.i(DRAG_TAG, "AllowGridPaging: " + event.enabled);
        // Turns swiping on the lockable pager on or off; handlePage posts true here after a move.
        mViewPager.setPagingEnabled(event.enabled);
    }


    @Subscribe
    public void onDraggerReset(DraggerReset event) {
        Log.i(DRAG_TAG, "onDraggerReset");
        // Clears the guard at once. The event is not read, so this handler is also called directly
        // with null.
        mIsHandlingCrossPageTransition = false;
    }

    @Subscribe
    public void onDraggerRequestPageChange(DraggerRequestPageChange event) {
        Log.i(DRAG_TAG, String.format("onDraggerRequestPageChange: direction=%d, metric=%s",
                                      event.direction,
                                      event.metricId));
        // A move is still pending, so this request is dropped.
        if (mIsHandlingCrossPageTransition) {
            Log.i(DRAG_TAG, "mIsHandlingCrossPageTransition = true");
            return;
        }

        mIsHandlingCrossPageTransition = true;
        int pageToGoTo = -1;
        // LEFT from page 0 leaves -1. RIGHT is always mCurrentPage + 1 and is checked against the
        // adapter by hasPage below. Example: page 2 with RIGHT targets 3.
        if (event.direction == DraggerRequestPageChange.LEFT) {
            if (mCurrentPage > 0) {
                pageToGoTo = mCurrentPage - 1;
            }
        } else if (event.direction == DraggerRequestPageChange.RIGHT) {
            pageToGoTo = mCurrentPage + 1;
        }

        Log.i(DRAG_TAG, String.format("page change, from=%d to=%d", mCurrentPage, pageToGoTo));
        // With no target the guard is cleared straight away, so the next drag request is not
        // blocked.
        if (pageToGoTo == -1 || !mGridViewPagerAdapter.hasPage(pageToGoTo)) {
            Log.i(DRAG_TAG, "** dont have page to go to: " + pageToGoTo);
            onDraggerReset(null);
        } else {
            mPageChangeFromTileDrag = true;
            // Without a metric id nothing is moved.
            if (event.metricId != null) {
                Metric metric = MetricsManager.instance().metricWithId(event.metricId);
                if (metric != null) {
                    handlePage(pageToGoTo, metric);
                } else {
                    Log.i(DRAG_TAG, "Cannot find metric with Id: " + event.metricId);
                    onDraggerReset(null);
                }
            }
        }
    }


    /**
     * Empty event posted by handlePage; it carries no data, and its type alone signals that edit
     * mode should end.
     */
    public static class FinishEditMode {

    }
}
