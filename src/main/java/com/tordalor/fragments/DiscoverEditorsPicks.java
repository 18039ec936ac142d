/*
 * Shows the editor-picked metrics in a grid of tiles and can let the user toggle which ones are
 * selected. onCreateView reads three flags from the arguments, sizes tiles to the screen width,
 * wires an empty adapter to the grid and calls loadData. A LoadEditorsPicks task fetches the picks
 * user's subscriptions and preferences off the main thread and returns them to
 * didLoadEditorsPicks, which keeps the metrics and the expanded sort order and has updateUi fill
 * the adapter in that order. Taps toggle selection when tracking is on, then post a
 * DiscoverItemClickEvent on the bus, after a scale animation when animations are on.
 */
package com.tordalor.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.flurry.android.FlurryAgent;
import com.tordalor.Constants;
import com.tordalor.R;
import com.tordalor.adapters.EditorsPicksMetricsAdapter;
import com.tordalor.api.clients.User;
import com.tordalor.api.clients.UserMetricSubscriptions;
import com.tordalor.api.models.Metric;
import com.tordalor.api.models.UserPreferences;
import com.tordalor.api.models.UserSubscription;
import com.tordalor.api.responses.UserSubscriptions;
import com.tordalor.events.BusProvider;
import com.tordalor.events.DiscoverItemClickEvent;
import com.tordalor.events.DiscoverRequest;
import com.tordalor.managers.MetricsManager;
import com.tordalor.util.NumerousAppearanceUtil;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class DiscoverEditorsPicks extends BaseFragment implements AdapterView.OnItemClickListener {
    private static final String TAG = "DiscoverEditorsPicks";

    @InjectView(R.id.grid_view) GridView mGridView;

    private NumerousAppearanceUtil mAppearanceUtil;
    private int mTileWidth;

    private EditorsPicksMetricsAdapter mAdapter;

    private List<Metric> mMetrics;
    /**
     * Lists of metric ids; updateUi walks them in order to arrange the tiles.
     */
    private List<List<String>> mSortOrder;

    private Set<String> mSelectedMetricIds;
    /**
     * Ids that taps cannot toggle; filled only when followed metrics are prechecked.
     */
    private Set<String> mLockedMetricIds;



    private Animation mScaleIn;
    private boolean mAnimateTap;

    private boolean mTrackSelectedItems;
    private boolean mPrecheckFollowedMetrics;

    public static DiscoverEditorsPicks newInstance(boolean animations, boolean trackSelectedItems, boolean preCheckFollowedMetrics) {
        DiscoverEditorsPicks fragment = new DiscoverEditorsPicks();
        Bundle args = new Bundle();
        args.putBoolean("animations", animations);
        args.putBoolean("trackItems", trackSelectedItems);
        args.putBoolean("preCheckFollowedMetrics", preCheckFollowedMetrics);
        fragment.setArguments(args);
        return fragment;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        super.onCreateView(inflater, container, savedInstanceState);
        // Defaults apply when a key is missing: animations on, tracking and prechecking off.
        mAnimateTap = getArguments().getBoolean("animations", true);

        mTrackSelectedItems = getArguments().getBoolean("trackItems", false);

        mPrecheckFollowedMetrics = getArguments().getBoolean("preCheckFollowedMetrics", false);

        mSelectedMetricIds = new HashSet<String>();
        mLockedMetricIds = new HashSet<String>();

        // Metrics the user already follows start selected and are locked, so onItemClick cannot
        // deselect them.
        if (mPrecheckFollowedMetrics) {
            mSelectedMetricIds.addAll(MetricsManager.instance().metricIds());
            mLockedMetricIds.addAll(mSelectedMetricIds);
        }

        View rootView = inflater.inflate( R.layout.discover_popular_gridview, container, false);
        ButterKnife.inject(this, rootView);

        mScaleIn = AnimationUtils.loadAnimation(getActivity().getApplicationContext(), R.anim.tile_scale_in);

        mAppearanceUtil = new NumerousAppearanceUtil();
        // Tile width is derived from the full screen width in pixels, not from the container's
        // width.
        int screenWidth = getActivity().getApplicationContext().getResources().getDisplayMetrics().widthPixels;
        mAppearanceUtil.calculateGeometry(screenWidth);
        mTileWidth = mAppearanceUtil.getTileWidth();
        mAdapter = new EditorsPicksMetricsAdapter(getActivity().getApplicationContext(), new ArrayList<Metric>(), mTileWidth);
        mAdapter.setSelectedMetricIds(mSelectedMetricIds);
        mAdapter.setLockedMetricIds(mLockedMetricIds);

        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);
        mGridView.setHorizontalSpacing(2);
        mGridView.setVerticalSpacing(2);

        loadData();

        return rootView;
    }


    /**
     * Set only after a successful load, so a failed load can be retried by a later
     * DiscoverRequest.
     */
    private boolean mLoaded = false;

    private void loadData() {
        // Until a load succeeds, each call starts a new task and shows the spinner again.
        if (!mLoaded) {
            startProgressSpinner("Loading", "Hang tight ...");
            LoadEditorsPicks task = new LoadEditorsPicks(this);
            task.execute();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, final int position, long l) {
        FlurryAgent.logEvent("metric discovery: selected a metric");

        if (mTrackSelectedItems) {
            Metric metric = mAdapter.getItem(position);
            // Locked ids are skipped; any other id flips between selected and unselected.
            if (!mLockedMetricIds.contains(metric.id)) {
                if (mSelectedMetricIds.contains(metric.id)) {
                    mSelectedMetricIds.remove(metric.id);
                } else {
                    mSelectedMetricIds.add(metric.id);
                }
                mAdapter.notifyDataSetChanged();
            }
        }

        if (mAnimateTap) {
            // The listener is set on the shared animation at each tap, replacing the previous
            // tap's listener, and the tap is dispatched only when the animation ends.
            view.startAnimation(mScaleIn);
            mScaleIn.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {
                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    dispatchTap(position);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {
                }
            });
        } else {
            dispatchTap(position);
        }
    }

    private void dispatchTap(int position) {
        // The event carries the adapter and the position rather than the metric itself.
        BusProvider.getInstance().post(new DiscoverItemClickEvent(Constants.DISCOVER_EDITORS_PICKS, mAdapter, position));
    }

    private void didLoadEditorsPicks(EditorsPicks editorsPicks) {
        Log.i(TAG, "didLoadEditorsPicks");
        stopProgressSpinner();

        // Either part missing counts as failure; the toast is skipped when the fragment is
        // detached, and mLoaded stays false.
        if (editorsPicks.subscriptions == null || editorsPicks.userPreferences == null) {
            if (getActivity() != null) {
                Toast.makeText(getActivity(), "Uh-oh! Failed to load Editors Picks.", Toast.LENGTH_SHORT).show();
            }
            return;
        }

        mLoaded = true;
        mMetrics = new ArrayList<Metric>();
        for (UserSubscription sub : editorsPicks.subscriptions.subscriptions) {
            mMetrics.add(sub.metric);
        }
        // expandSortOrder is called first so that expandedSortOrder holds the nested id lists read
        // next.
        editorsPicks.userPreferences.expandSortOrder();
        mSortOrder = editorsPicks.userPreferences.expandedSortOrder;

        updateUi();
    }

    @Subscribe
    public void onDiscoverItemClickEvent(DiscoverItemClickEvent event) {
    }

    /**
     * Only requests of the editors'-picks type trigger a load, and loadData does nothing once data
     * has loaded.
     */
    @Subscribe
    public void onDiscoverRequest(DiscoverRequest event) {
        Log.i(TAG, "onDiscoverRequest");

        if (event.type == Constants.DISCOVER_EDITORS_PICKS) {
            loadData();
        }
    }

    private void updateUi() {
        // Both fields are set together in didLoadEditorsPicks, so they are null only before the
        // first successful load.
        if (mMetrics == null || mSortOrder == null) {
            return; // wait for both fields
        }

        // Example: sort order [["b","a"],["c"]] with metrics a and b gives [b, a]; "c" has no
        // metric and is skipped, a metric missing from the sort order is left out, and an id
        // listed twice appears twice. Each id scans the whole metric list.
        List<Metric> sortedMetrics = new ArrayList<Metric>();
        for (List<String> cat : mSortOrder) {
            for (String metricId : cat) {
                for (Metric m : mMetrics) {
                    if (m.id.equals(metricId)) {
                        sortedMetrics.add(m);
                        break;
                    }
                }
            }
        }
        mAdapter.replaceWith(sortedMetrics);
        mAdapter.notifyDataSetChanged();
    }


    /**
     * Holds the fragment weakly so a running fetch does not keep it alive; onPostExecute delivers
     * the result on the main thread only if the fragment still exists.
     */
    private static class LoadEditorsPicks extends AsyncTask<Void, Void, EditorsPicks> {
        private WeakReference<DiscoverEditorsPicks> mFragment;

        public LoadEditorsPicks(DiscoverEditorsPicks fragment) {
            mFragment = new WeakReference<DiscoverEditorsPicks>(fragment);
        }

        @Override
        protected EditorsPicks doInBackground(Void... params) {
            DiscoverEditorsPicks fragment = mFragment.get();
            EditorsPicks result = new EditorsPicks();

            // If the fragment is already gone or detached, the empty result is returned and later
            // treated as a failure.
            Activity activity = fragment != null ? fragment.getActivity() : null;
            if (activity != null) {
                // Both fetches are synchronous and run one after the other on the background
                // thread, each for the editors'-picks user id.
                UserSubscriptions subscriptions = new UserMetricSubscriptions(activity.getApplicationContext()).fetchSubscriptionsSync(Constants.EDITOR_PICKS_USER_ID);
                UserPreferences userPrefs = new User(activity.getApplicationContext()).fetchPreferencesSync(Constants.EDITOR_PICKS_USER_ID);
                result.subscriptions = subscriptions;
                result.userPreferences = userPrefs;
            }

            return result;
        }

        @Override
        protected void onPostExecute(EditorsPicks editorsPicks) {
            super.onPostExecute(editorsPicks);
            if (mFragment.get() != null) {
                mFragment.get().didLoadEditorsPicks(editorsPicks);
            }
        }
    }

    /**
     * Result holder; a null field marks a failed or skipped fetch, which didLoadEditorsPicks
     * reports as a load failure.
     */
    private static class EditorsPicks {
        public UserSubscriptions subscriptions;
        public UserPreferences userPreferences;
    }

}
