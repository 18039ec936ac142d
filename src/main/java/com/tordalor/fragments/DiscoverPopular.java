/*
 * Shows a grid of popular metrics and, optionally, lets taps toggle which ones are selected.
 * Loading runs through the event bus. A DiscoverRequest starts the client fetch. The
 * DidFetchPopularMetrics result fills the adapter and starts one user lookup per metric owner.
 * DidFetchUser events then remove owners from a pending set until it is empty. The selected and
 * locked id sets are built in onCreateView and handed to the adapter. Later taps change the
 * selected set and refresh the grid, and every tap is also posted to the bus as a
 * DiscoverItemClickEvent.
 */
package com.tordalor.fragments;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.flurry.android.FlurryAgent;
import com.tordalor.Constants;
import com.tordalor.R;
import com.tordalor.adapters.PopularMetricsAdapter;
import com.tordalor.api.clients.Metrics;
import com.tordalor.api.models.Metric;
import com.tordalor.events.BusProvider;
import com.tordalor.events.DidFetchPopularMetrics;
import com.tordalor.events.DidFetchUser;
import com.tordalor.events.DiscoverItemClickEvent;
import com.tordalor.events.DiscoverRequest;
import com.tordalor.managers.MetricsManager;
import com.tordalor.managers.UserManager;
import com.tordalor.util.AlertUtil;
import com.tordalor.util.NumerousAppearanceUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * Grid of popular metrics for discovery. It loads once when a DiscoverRequest of type 2 arrives,
 * then keeps the spinner up until every metric owner has been fetched or its lookup has failed.
 */
public class DiscoverPopular extends BaseFragment
    implements AdapterView.OnItemClickListener {

    private static final String TAG = "DiscoverPopular";

    @InjectView(R.id.grid_view) GridView mGridView;
    private PopularMetricsAdapter mAdapter;
    /**
     * Set only after a successful fetch, so after a failed load a later request can try again.
     */
    private boolean mLoaded = false;
    private Metrics mClient;
    private NumerousAppearanceUtil mAppearanceUtil;
    private Animation mScaleIn;
    /**
     * Owner ids whose user lookup has not finished. Because this is a set, metrics that share an
     * owner add a single entry, and one DidFetchUser clears it. For example, 20 metrics from 3
     * owners leave 3 pending ids.
     */
    private HashSet<String> mPendingOwnerIds;
    private int mTileWidth;

    private boolean mTrackSelectedItems = false;
    private boolean mPrecheckFollowedMetrics;
    /**
     * Ids currently shown as checked. Taps toggle them only while item tracking is on.
     */
    private Set<String> mSelectedMetricIds;
    /**
     * Ids fixed at creation that taps can never unselect. They are filled only when followed
     * metrics are pre-checked.
     */
    private Set<String> mLockedMetricIds;
    private boolean mLoadOnCreate;

    public DiscoverPopular() {
    }

    /**
     * The three flags are stored in the arguments bundle and read back in onCreateView, so they
     * come back when the system recreates the fragment.
     */
    public static DiscoverPopular newInstance(boolean trackSelectedItems, boolean precheckFollowedMetrics, boolean loadOnCreate) {
        DiscoverPopular fragment = new DiscoverPopular();
        Bundle args = new Bundle();
        args.putBoolean("trackItems", trackSelectedItems);
        args.putBoolean("preCheckFollowedMetrics", precheckFollowedMetrics);
        args.putBoolean("loadOnCreate", loadOnCreate);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        View rootView = inflater.inflate(R.layout.discover_popular_gridview, container, false);
        ButterKnife.inject(this, rootView);

        // getArguments() is dereferenced directly, so the fragment relies on being built through
        // newInstance. A missing key falls back to false.
        mTrackSelectedItems = getArguments().getBoolean("trackItems", false);
        mPrecheckFollowedMetrics = getArguments().getBoolean("preCheckFollowedMetrics", false);
        mLoadOnCreate = getArguments().getBoolean("loadOnCreate", false);
        mSelectedMetricIds = new HashSet<String>();
        mLockedMetricIds = new HashSet<String>();

        // Followed metrics go into both sets. They start checked and stay checked, because
        // onItemClick skips locked ids.
        if (mPrecheckFollowedMetrics) {
            mSelectedMetricIds.addAll(MetricsManager.instance().metricIds());
            mLockedMetricIds.addAll(mSelectedMetricIds);
        }

        mClient = new Metrics(getActivity().getApplicationContext());
        mPendingOwnerIds = new HashSet<String>();
        mAppearanceUtil = new NumerousAppearanceUtil();
        mScaleIn = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.tile_scale_in);

        // The tile width is derived from the full screen width and passed to the adapter, so each
        // tile is sized for the screen.
        int screenWidth = getActivity().getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        mAppearanceUtil.calculateGeometry(screenWidth);
        mTileWidth = mAppearanceUtil.getTileWidth();

        // The adapter starts empty. replaceWith fills it once the fetch succeeds.
        mAdapter = new PopularMetricsAdapter(getActivity().getApplicationContext(), new ArrayList<Metric>(), mTileWidth);
        mAdapter.setSelectedMetricIds(mSelectedMetricIds);
        mAdapter.setLockedMetricIds(mLockedMetricIds);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        mGridView.setHorizontalSpacing(2);
        mGridView.setVerticalSpacing(2);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();
        // onResume runs every time the fragment returns to the foreground. The request posted here
        // reaches onDiscoverRequest below, which ignores it once mLoaded is set, so the grid is
        // fetched only once.
        if (mLoadOnCreate) {
            BusProvider.getInstance().post(new DiscoverRequest(Constants.DISCOVER_POPULAR));
        }
    }

    /**
     * A metric's selection flips only when tracking is on and the metric is not locked. For
     * example, tapping a locked followed metric leaves it checked. The tap event is posted in
     * every case.
     */
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        FlurryAgent.logEvent("metric discovery: selected a metric");
        if (mTrackSelectedItems) {
            Metric metric = (Metric) mAdapter.getItem(position);
            if (!mLockedMetricIds.contains(metric.id)) {
                if (mSelectedMetricIds.contains(metric.id)) {
                    mSelectedMetricIds.remove(metric.id);
                } else {
                    mSelectedMetricIds.add(metric.id);
                }
                mAdapter.notifyDataSetChanged();
            }
        }
        dispatchTap(position);
    }

    private void dispatchTap(int position) {
        // The event carries the adapter and the position, so a subscriber can read the tapped
        // metric itself.
        DiscoverItemClickEvent event = new DiscoverItemClickEvent(Constants.DISCOVER_POPULAR, mAdapter, position);
        BusProvider.getInstance().post(event);
    }

    @Subscribe
    public void onDiscoverRequest(DiscoverRequest event) {
        Log.i(TAG, "onDiscoverRequest");
        // Requests are ignored after a successful load and when they are for another discover
        // type.
        if (!mLoaded) {
            if (event.type == Constants.DISCOVER_POPULAR) {

                int limit = 20;
                // The fetch finishes asynchronously and its result comes back as
                // DidFetchPopularMetrics. The spinner stays up until that handler or
                // onDidFetchUser stops it.
                mClient.popular(limit);
                startProgressSpinner("Loading", "Hang tight.");
            }
        }
    }

    @Subscribe
    public void onDidFetchPopularMetrics(DidFetchPopularMetrics event) {
        Log.i(TAG, "DidFetchPopularMetrics");
        // A null metric list with no error is treated as a failure too. The spinner stops and an
        // alert is shown.
        if (event.error != null || event.metrics == null) {
            stopProgressSpinner();
            AlertUtil.createModalAlert(getActivity(), event.error).show();
        } else {

            mLoaded = true;

            // Each owner lookup is started and its id recorded before the grid is filled.
            for (Metric metric : event.metrics) {
                UserManager.instance().fetchUserId(metric.ownerId);
                mPendingOwnerIds.add(metric.ownerId);
            }

            mAdapter.replaceWith(event.metrics);
            // An empty result starts no lookups, so the spinner has to be stopped here instead of
            // in onDidFetchUser.
            if (mPendingOwnerIds.isEmpty()) {
                stopProgressSpinner();
            }
        }
    }

    @Subscribe
    public void onDidFetchUser(DidFetchUser event) {
        // A fetched user is stored in UserManager. The grid is redrawn once the last pending owner
        // arrives, so tiles can show owner data.
        if (event.user != null) {
            UserManager.instance().insertUser(event.user);
            mPendingOwnerIds.remove(event.user.id);
            if (mPendingOwnerIds.isEmpty()) {
                stopProgressSpinner();
                mAdapter.notifyDataSetChanged();
            }
        } else {
            // A failed lookup ends too: its owner may be fetched again, and waits no longer.
            UserManager.instance().removePendingFetchForUserId(event.userId);
            // remove returns true only if the id was pending, so a failed lookup for some other
            // user does not stop the spinner or redraw the grid.
            if (mPendingOwnerIds.remove(event.userId) && mPendingOwnerIds.isEmpty()) {
                stopProgressSpinner();
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
