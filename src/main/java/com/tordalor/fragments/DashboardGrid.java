/*
 * Shows one page of metric tiles in a two-column grid and keeps it in step with the shared
 * subscription data source through bus events. onResume posts RefreshGridCells for this page, and
 * the handler for that event reloads the page's metric ids into the adapter and starts a
 * one-second rebind loop when the page holds timer metrics; onPause ends that loop.
 * Pull-to-refresh starts a background service, whose state-change event stops the spinner and
 * either posts a refresh or an error alert. A long press turns off swipe-refresh and grid paging
 * and starts a drag; each tile swap is mirrored into the data source, and the drop turns both back
 * on and saves the order once.
 */
package com.tordalor.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.flurry.android.FlurryAgent;
import com.tordalor.R;
import com.tordalor.activities.DisplayMetricDetailsActivity;
import com.tordalor.api.models.Metric;
import com.tordalor.async.UpdateTimerMetricsHandler;
import com.tordalor.datasources.SubscriptionDataSource;
import com.tordalor.datasources.SubscriptionUpdateSession;
import com.tordalor.dragdrop.DashboardGridItemTouchListenerAdapter;
import com.tordalor.dragdrop.DashboardGridRecyclerViewAdapter;
import com.tordalor.dragdrop.MultiAxisDragDropTouchListener;
import com.tordalor.events.AllowGridPaging;
import com.tordalor.events.BusProvider;
import com.tordalor.events.DashboardRemoveTileByMetricId;
import com.tordalor.events.DidMetricPhotoUpdateFromPush;
import com.tordalor.events.DidMetricValueUpdateFromPush;
import com.tordalor.events.DidStopFollowingMetricId;
import com.tordalor.events.RefreshGridCells;
import com.tordalor.events.ShowServerAlertError;
import com.tordalor.events.SubscriptionUpdateSessionStateChange;
import com.tordalor.managers.ChannelManager;
import com.tordalor.managers.MetricsManager;
import com.tordalor.recyclerview.SpacesItemDecoration;
import com.tordalor.services.SubscriptionUpdateSessionService;
import com.tordalor.util.AlertUtil;
import com.tordalor.util.NumerousAppearanceUtil;
import com.tordalor.util.PicassoUtil;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class DashboardGrid extends BaseFragment implements DashboardGridItemTouchListenerAdapter.RecyclerViewOnItemClickListener {

    private static final String TAG = "DashboardGrid";

    private NumerousAppearanceUtil mAppearanceUtil;
    private RecyclerView mGridView;
    private SwipeRefreshLayout mSwipeRefresh;
    private DashboardGridRecyclerViewAdapter mAdapter;
    private Animation mScaleInAnim;
    private boolean mIsRefreshing;
    /**
     * Page index taken from the arguments; every page-filtered event handler below compares
     * against it, so grids for other pages ignore the event.
     */
    private int mPage;
    private TextView mFinish;
    private GridLayoutManager mGridLayoutManager;
    /**
     * Tile width in pixels, derived from the screen width in onCreateView and handed to the
     * adapter.
     */
    private int mTileWidth;
    /**
     * The handler and runnable are both non-null only between activateUpdateTimer and onPause;
     * enqueueUpdateTimer relies on that to stop the loop.
     */
    private UpdateTimerMetricsHandler mHandler;
    private UpdateTimers mTimerRunner;
    /**
     * Filled from the "mBlank" argument in onCreate, and can be changed later through setIsBlank.
     */
    public boolean mBlank = false;
    private MultiAxisDragDropTouchListener mDragDropTouchListener;
    private List<String> mMetricIdsOnPage;
    /**
     * Set by any swap during a drag and cleared on the drop that saves, so a drag that moves
     * nothing triggers no save.
     */
    private boolean mTilesSwapped;
    private  Picasso mPicasso;

    /**
     * Page and blank flag go into the arguments bundle, so a recreated fragment reads them back in
     * onCreate; the keys here must match the ones read there.
     */
    public static DashboardGrid newInstance(int page, boolean blank){

        DashboardGrid fragment = new DashboardGrid();

        Bundle args = new Bundle();
        args.putInt("page", page);
        args.putBoolean("mBlank", blank);
        fragment.setArguments(args);

        return fragment;
    }

    public void setIsBlank(boolean newBlank){
        mBlank = newBlank;
    }

    public boolean isBlank(){
        return mBlank;
    }

    /**
     * Called by UpdateTimers after each tick to schedule the next one 1000 ms later; once onPause
     * has nulled the handler and runnable it does nothing, which ends the chain.
     */
    public void enqueueUpdateTimer() {
        if (mHandler != null && mTimerRunner != null) {
            mHandler.postDelayed(mTimerRunner, 1000);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.i(TAG, "Resuming grid: " + mPage);
        // Goes through the bus rather than calling onRefreshGridCells directly, so any handler of
        // RefreshGridCells can react; grids for other pages drop it by comparing the page.
        BusProvider.getInstance().post(new RefreshGridCells(mPage));
    }

    /**
     * Runs on each refresh of this page and only starts the loop when the data source reports
     * timer metrics here; the handler is reused, but a new runnable is built each time.
     */
    private void activateUpdateTimer() {
        boolean hasTimerMetrics = SubscriptionDataSource.instance().hasTimerMetricsOnPage(mPage);
        if (hasTimerMetrics) {
            if (mHandler == null) {
                mHandler = new UpdateTimerMetricsHandler();
            }
            mTimerRunner = new UpdateTimers(mGridView, mAdapter, this, mPage);
            mHandler.post(mTimerRunner);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (mHandler != null && mTimerRunner != null) {
            // Removing the pending callback stops the next tick; nulling both fields also stops a
            // tick that is already running from re-posting itself.
            mHandler.removeCallbacks(mTimerRunner);
            mHandler = null;
            mTimerRunner = null;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The fragment is rebuilt on configuration change, so page and blank flag come back from
        // the arguments rather than retained fields.
        setRetainInstance(false);

        // Missing arguments default to page 0 and not blank.
        mPage = getArguments().getInt("page", 0);
        mBlank = getArguments().getBoolean("mBlank", false);

        // Authenticated image loader bound to the application context; the scroll listener pauses
        // and resumes its loads.
        mPicasso = PicassoUtil.getAuthenticatedImageDownloader(getActivity().getApplicationContext());

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);

        View rootView = inflater.inflate(R.layout.fragment_gridview_simple, container, false);
        mAppearanceUtil = new NumerousAppearanceUtil();

        mAdapter = new DashboardGridRecyclerViewAdapter(getActivity().getApplicationContext(), mPage);
        mScaleInAnim = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.tile_scale_in);

        mGridView = (RecyclerView) rootView.findViewById(R.id.grid_view);

        // Two tiles per row.
        mGridLayoutManager = new GridLayoutManager(getActivity(), 2);
        mGridView.setLayoutManager(mGridLayoutManager);

        // One pixel of spacing between tiles.
        int spacingInPixels = 1;

        // add spacing to the recyclerview
        mGridView.addItemDecoration(new SpacesItemDecoration(spacingInPixels));

        mGridView.setAdapter(mAdapter);

        // Screen width in pixels drives the tile geometry, so the adapter's tile width follows the
        // device width.
        int screenWidth = getActivity().getApplicationContext().getResources().getDisplayMetrics().widthPixels;

        mAppearanceUtil.calculateGeometry(screenWidth);

        mTileWidth = mAppearanceUtil.getTileWidth();

        mAdapter.setTileWidth(mTileWidth);

        // Taps and long presses are handled by this listener, which calls back into onItemClick
        // and onItemLongClick; the drag listener added below then moves tiles once a long press
        // starts a drag.
        mGridView.addOnItemTouchListener(new DashboardGridItemTouchListenerAdapter(mGridView, this));

        mDragDropTouchListener = new MultiAxisDragDropTouchListener(mGridView, getActivity()) {
            @Override
            protected void onItemSwitch(RecyclerView recyclerView, int from, int to) {
                // The adapter swap moves the tile on screen; clearing the selection at the old
                // slot and redrawing the new slot keeps the highlight on the dragged tile.
                mAdapter.swapPositions(from, to);
                // The page keeps every swap the grid shows, so the order saved on the drop is the
                // one on screen.
                SubscriptionDataSource.instance().swapOnPage(mPage, from, to);
                mTilesSwapped = true;
                mAdapter.clearSelection(from);
                mAdapter.notifyItemChanged(to);
            }

            @Override
            protected void onItemDrop(RecyclerView recyclerView, int position) {
                // Undoes what onItemLongClick turned off, then saves the order if anything moved.
                BusProvider.getInstance().post(new AllowGridPaging(true));
                mSwipeRefresh.setEnabled(true);
                DashboardGrid.this.itemDropped();
            }
        };

        mGridView.addOnItemTouchListener(mDragDropTouchListener);

        mGridView.setOnScrollListener(new RecyclerView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
                // Image loads tagged with the application context are paused while the finger is
                // scrolling and resumed once the grid is idle or settling after a fling.
                if (scrollState == RecyclerView.SCROLL_STATE_IDLE || scrollState == RecyclerView.SCROLL_STATE_SETTLING) {
                    mPicasso.resumeTag(getActivity().getApplicationContext());
                } else {
                    mPicasso.pauseTag(getActivity().getApplicationContext());
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // Swipe-refresh is allowed only when the grid is at its very top: first item at
                // position 0 and its top at 0. Scrolled down 10 px, the top is -10 and refresh
                // stays off; an empty grid also leaves it off.
                boolean enable = false;
                if (recyclerView != null && recyclerView.getChildCount() > 0) {

                    GridLayoutManager layoutManager = (GridLayoutManager) recyclerView.getLayoutManager();

                    // check if the first item is already reach top
                    boolean firstItemVisible = layoutManager.findFirstVisibleItemPosition() == 0;

                    // check if the top of the first item is visible
                    boolean topOfFirstItemVisible = recyclerView.getChildAt(0).getTop() == 0;

                    // enabling or disabling the refresh layout
                    enable = firstItemVisible && topOfFirstItemVisible;
                }
                mSwipeRefresh.setEnabled(enable);
            }

        });

        // Looked up after the scroll listener is attached, which is fine because scroll callbacks
        // only arrive after this view is returned and laid out.
        mSwipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe);
        mSwipeRefresh.setColorSchemeResources(R.color.pull_to_refresh_1, R.color.pull_to_refresh_2, R.color.pull_to_refresh_3);
        mSwipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The result comes back later as a SubscriptionUpdateSessionStateChange event,
                // whose handler stops the spinner.
                mSwipeRefresh.setRefreshing(true);
                requestSubscriptionRefresh();
            }
        });

        return rootView;
    }

    private void itemDropped() {
        // A drop where the tile passed over no other tile saves nothing.
        if (mTilesSwapped) {
            // Cleared before saving so the next drag starts counting swaps afresh.
            mTilesSwapped = false;
            SubscriptionDataSource.instance().saveAndPushPreferredOrdering();
        }
    }

    public DashboardGridRecyclerViewAdapter getAdapter(){
        return mAdapter;
    }

    @Override
    public void onItemClick(RecyclerView parent, View clickedView, int position) {
        Log.d("", "onItemClick(): position = " + position);
        // Maps the adapter position to a metric id, which viewMetric uses to find the metric.
        String metricId = mAdapter.getItem(position);
        viewMetric(clickedView, metricId);
    }

    @Override
    public void onItemLongClick(RecyclerView parent, View clickedView, int position) {
        Log.d("", "onItemLongClick()");
        // Swipe-refresh and grid paging would otherwise take the vertical and horizontal drag
        // gestures; onItemDrop turns both back on.
        mSwipeRefresh.setEnabled(false);
        BusProvider.getInstance().post(new AllowGridPaging(false));
        mDragDropTouchListener.startDrag();
    }

    /**
     * Plays the tile's scale-in animation and opens the details screen only when it ends. The one
     * shared Animation gets a fresh listener on every tap, and the metric is looked up when the
     * animation ends, not when the tile is tapped.
     */
    private void viewMetric(View view, final String metricId){
        view.startAnimation(mScaleInAnim);
        mScaleInAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {}
            @Override
            public void onAnimationRepeat(Animation animation) {}
            @Override
            public void onAnimationEnd(Animation animation) {
                Intent detail = new Intent(getActivity().getApplicationContext(), DisplayMetricDetailsActivity.class);
                Metric metric = MetricsManager.instance().metricWithId(metricId);
                detail.putExtra("metric", metric);
                startActivity(detail);
            }
        });
    }

    /**
     * Starts the update service with this page number as the "page" extra; the service runs
     * independently of this fragment.
     */
    private synchronized void requestSubscriptionRefresh() {
        Intent service = new Intent(getActivity().getApplicationContext(), SubscriptionUpdateSessionService.class);
        service.putExtra("page", mPage);
        getActivity().getApplicationContext().startService(service);
    }

    @Subscribe
    public void onDashboardRemoveTileByMetricId(DashboardRemoveTileByMetricId event){
        // Only the grid showing the tile reacts; a metric id the manager does not know is ignored.
        if(event.page == mPage){
            Log.i(TAG, String.format("onDashboardRemoveTileByMetricId: page:%d, id:%s", event.page, event.metricId));
            Metric metric = MetricsManager.instance().metricWithId(event.metricId);
            if(metric != null){
                FlurryAgent.logEvent("main screen: deleted metric");
                // The confirmation is added under the tag "removeMetricFragment", which
                // onDidStopFollowingMetricId uses to find and remove it.
                getChildFragmentManager().beginTransaction().add(UnfollowMetricConfirmation.newInstance(metric, mPage), "removeMetricFragment").commit();
            }
        }
    }

    @Subscribe
    public void onDidStopFollowingMetricId(DidStopFollowingMetricId event){
        SubscriptionDataSource.instance().pageForMetricId(event.metricId);
        // Only the grid for the event's page reports an error and dismisses the confirmation.
        if(event.page == mPage){

            FlurryAgent.logEvent("main screen: deleted metric");

            Log.i(TAG, "onDidStopFollowingMetricId: " + mPage);

            if(event.error != null){
                AlertUtil.createModalAlert(getActivity(), event.error).show();
            }

            Fragment frag = getChildFragmentManager().findFragmentByTag("removeMetricFragment");
            if(frag != null) {
                getChildFragmentManager().beginTransaction().remove(frag).commit();
            }
        }
    }

    /**
     * Returns null before onCreateView has created the adapter.
     */
    public String getMetricIdAtPosition(int position){
        return mAdapter != null ? mAdapter.getItem(position) : null;
    }

    @Subscribe
    public void onSubscriptionUpdateSessionStateChange(SubscriptionUpdateSessionStateChange event) {
        Log.i(TAG, "updateSessionStateChange");
        // Not filtered by page, so every grid receiving this event stops its spinner; only a
        // Finished state leads to an alert or a reload.
        mIsRefreshing = false;
        mSwipeRefresh.setRefreshing(false);

        if (event.state == SubscriptionUpdateSession.State.Finished) {
            if (event.error != null) {
                BusProvider.getInstance().post(new ShowServerAlertError(event.error));
            } else {
                BusProvider.getInstance().post(new RefreshGridCells(mPage));
            }
        }
    }

    @Subscribe
    public void onRefreshGridCells(RefreshGridCells event) {
        // Reloads this page's ids into a fresh list, so the adapter never gets the data source's
        // own list; a null result shows an empty grid. It also restarts the timer check.
        if (event.page == mPage) {
            Log.i(TAG, "onRefreshGridCells: " + event.page);
            activateUpdateTimer();
            List<String> cells = new ArrayList<>();

            mMetricIdsOnPage = SubscriptionDataSource.instance().metricIdsOnPage(mPage);
            if (mMetricIdsOnPage != null) {
                cells.addAll(mMetricIdsOnPage);
            }

            mAdapter.replaceWith(cells);
            mAdapter.notifyDataSetChanged();
        }
    }

    @Subscribe
    public void onFinishEditMode(DashboardPortraitContainer.FinishEditMode event){
        Log.i(TAG, "onFinishEditMode: " + mPage);

        // Only the tiles currently attached to the grid are made visible; views that have been
        // recycled off-screen are not touched here.
        int childCount = mGridView.getChildCount();
        for (int i = 0; i<childCount; i++){
            mGridView.getChildAt(i).setVisibility(View.VISIBLE);
        }
    }

    @Subscribe
    public void onDidMetricPhotoUpdateFromPush(DidMetricPhotoUpdateFromPush event){
        Log.i(TAG, "onDidMetricPhotoUpdateFromPush");
        // Push events without a metric are ignored.
        if(event.metric != null){
            triggerMetricRefreshIfHostedOnPage(event.metric);
        }
    }

    @Subscribe
    public void onDidMetricValueUpdateFromPush(DidMetricValueUpdateFromPush event){
        Log.i(TAG, "onDidMetricValueUpdateFromPush");
        if(event.metric != null){
            triggerMetricRefreshIfHostedOnPage(event.metric);
        }
    }

    /**
     * Reloads directly instead of posting to the bus, so only this grid reloads, and only when the
     * pushed metric belongs to its page.
     */
    private void triggerMetricRefreshIfHostedOnPage(Metric metric){
        int pageForMetric = SubscriptionDataSource.instance().pageForMetricId(metric.id);
        if(pageForMetric == mPage){
            onRefreshGridCells(new RefreshGridCells(mPage));
        }
    }

    @Subscribe
    public void onFetchedChannels(ChannelManager.FetchedChannels event){
        Log.i(TAG, "onFetchedChannels");
        // Any channel fetch reloads this page, whatever channels changed.
        onRefreshGridCells(new RefreshGridCells(mPage));
    }

    /**
     * Periodic rebind task that holds the grid view, adapter and fragment only through weak
     * references, so a posted but pending task does not keep them alive; if any of them has been
     * collected, the task stops without re-posting.
     */
    private class UpdateTimers implements Runnable {

        private WeakReference<RecyclerView> mGridView;
        private WeakReference<DashboardGridRecyclerViewAdapter> mAdapter;
        private WeakReference<DashboardGrid> mGrid;
        private int page;

        protected UpdateTimers(RecyclerView gridView, DashboardGridRecyclerViewAdapter adapter, DashboardGrid grid, int page) {
            mGridView = new WeakReference<>(gridView);
            mAdapter = new WeakReference<>(adapter);
            mGrid = new WeakReference<>(grid);
            this.page = page;
        }

        protected UpdateTimers() {}

        @Override
        public void run() {
            // Each reference is read once into a local, so it cannot be cleared between the null
            // check and its use.
            RecyclerView gridView = mGridView.get();
            DashboardGridRecyclerViewAdapter adapter = mAdapter.get();
            DashboardGrid grid = mGrid.get();

            // Rebinds the cells so countdowns tick, then re-posts through the grid rather than
            // itself, so once onPause clears mHandler and mTimerRunner the chain stops.
            if (gridView != null && adapter != null && grid != null) {
                adapter.notifyDataSetChanged();
                grid.enqueueUpdateTimer();
            }

        }
    }
}
