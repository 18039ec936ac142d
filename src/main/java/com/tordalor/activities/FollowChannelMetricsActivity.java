/*
 * Shows one channel's metrics in a grid and lets the user pick which to follow. onCreate reads the
 * channel, the target page and the metric id list from the intent extras. It then starts a
 * background task that fetches each metric and posts a DidFetchMetrics event, which fills the
 * adapter. Taps toggle metrics that are not locked in the selected-id set and the follow list, and
 * the follow menu item shows only while that list is non-empty. Choosing follow hands the list to
 * a subscription service; a later DidCreateUserSubscriptionFromMetric event either shows an alert
 * or returns to the dashboard.
 */
package com.tordalor.activities;

import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.flurry.android.FlurryAgent;
import com.tordalor.R;
import com.tordalor.adapters.EditorsPicksMetricsAdapter;
import com.tordalor.api.NumerousError;
import com.tordalor.api.RestError;
import com.tordalor.api.clients.Metrics;
import com.tordalor.api.models.Channel;
import com.tordalor.api.models.Metric;
import com.tordalor.events.BaseEvent;
import com.tordalor.events.BusProvider;
import com.tordalor.events.DidCreateUserSubscriptionFromMetric;
import com.tordalor.managers.MetricsManager;
import com.tordalor.services.CreateBatchUserSubscriptionsFromMetrics;
import com.tordalor.util.AlertUtil;
import com.tordalor.util.NumerousAppearanceUtil;
import com.squareup.otto.Subscribe;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import retrofit.RetrofitError;

public class FollowChannelMetricsActivity extends BaseActionBarActivity
    implements AdapterView.OnItemClickListener {

  private static final String TAG = "FollowChannelMetrics";

  @InjectView(R.id.grid_view) GridView mGridView;

  private EditorsPicksMetricsAdapter mAdapter;
  private Channel mChannel;

  /**
   * Dashboard page passed to the subscription service and back to DashboardActivity; it stays 0
   * when the extra is absent.
   */
  private int mAddToPage;
  /**
   * The same set object is given to the adapter, so changes made here appear on the adapter's next
   * notifyDataSetChanged.
   */
  private Set<String> mSelectedMetricIds;
  /**
   * Ids already followed when the screen opened; taps on these are ignored, so they stay selected.
   */
  private Set<String> mLockedMetricIds;
  /**
   * Metrics picked on this screen only; its emptiness decides whether the follow item is visible.
   */
  private ArrayList<Metric> mMetricsToFollow;

  private List<String> mMetricIds;

  private int mTileWidth;
  private NumerousAppearanceUtil mAppearanceUtil;

  /**
   * Kept from onCreateOptionsMenu so toggleFollowButton can find the follow item later.
   */
  private Menu mMenu;

  @Override protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    Bundle bundle = this.getIntent().getExtras();
    if (bundle != null) {
      if (bundle.containsKey("channel")) {
        mChannel = bundle.getParcelable("channel");
      }

      if (bundle.containsKey("page")) {
        mAddToPage = bundle.getInt("page");
      }

      if (bundle.containsKey("metricIdList")) {
        mMetricIds = bundle.getStringArrayList("metricIdList");
      }
    } else {
      this.finish();
    }

    // When there are no extras mChannel stays null, so this check is what actually returns early
    // in that case.
    if (mChannel == null) {
      Toast.makeText(this, "No Channel to view.", Toast.LENGTH_SHORT).show();
      this.finish();
      return;
    }

    if (mMetricIds == null || mMetricIds.isEmpty()) {
      Toast.makeText(getApplicationContext(), "No Metrics to display.", Toast.LENGTH_LONG).show();
      this.finish();
      return;
    }

    setContentView(R.layout.activity_follow_channel_metrics);
    ButterKnife.inject(this);

    // Set up actionbar
    android.support.v7.widget.Toolbar toolbar =
        (android.support.v7.widget.Toolbar) findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    this.setTitle(mChannel.label);

    // Both sets start from the already-followed ids; the second is a separate copy, so the
    // selection can grow while the locked set stays fixed.
    mSelectedMetricIds = new HashSet<String>(MetricsManager.instance().metricIds());
    mLockedMetricIds = new HashSet<String>(mSelectedMetricIds);

    Resources resources = this.getApplicationContext().getResources();
    int screenWidth = resources.getDisplayMetrics().widthPixels;

    mAppearanceUtil = new NumerousAppearanceUtil();
    // Tile width is derived from the screen width in pixels so the adapter can size its grid
    // cells.
    mAppearanceUtil.calculateGeometry(screenWidth);
    mTileWidth = mAppearanceUtil.getTileWidth();

    mAdapter =
        new EditorsPicksMetricsAdapter(this.getApplicationContext(), new ArrayList<Metric>(),
            mTileWidth);
    mAdapter.setSelectedMetricIds(mSelectedMetricIds);
    mAdapter.setLockedMetricIds(mLockedMetricIds);
    mGridView.setAdapter(mAdapter);

    mGridView.setOnItemClickListener(this);
    mGridView.setHorizontalSpacing(2);
    mGridView.setVerticalSpacing(2);

    mMetricsToFollow = new ArrayList<Metric>();

    // The adapter starts with an empty list and is filled only when the DidFetchMetrics event
    // arrives.
    loadMetricsFromIds();
  }

  @Override protected void onResume() {
    super.onResume();
    // Makes onCreateOptionsMenu run again, so the follow item's visibility matches the current
    // follow list.
    this.invalidateOptionsMenu();
  }

  @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    Metric metric = mAdapter.getItem(position);

    // Example: if ids a and b were already followed, tapping a does nothing. Tapping c adds it to
    // both collections and shows the follow item, and tapping c again removes it and hides the
    // item.
    if (!mLockedMetricIds.contains(metric.id)) {
      if (mSelectedMetricIds.contains(metric.id)) {
        mSelectedMetricIds.remove(metric.id);
        mMetricsToFollow.remove(metric);
      } else {
        mSelectedMetricIds.add(metric.id);
        mMetricsToFollow.add(metric);
      }

      toggleFollowButton(!mMetricsToFollow.isEmpty());

      mAdapter.notifyDataSetChanged();
    }
  }

  private void toggleFollowButton(boolean showButton) {
    MenuItem item = mMenu.findItem(R.id.action_follow);

    // The lookup can return null, so the item is only changed when the inflated menu contains it.
    if (item != null) {
      item.setEnabled(showButton);
      item.setVisible(showButton);
    }
  }

  @Override public boolean onCreateOptionsMenu(Menu menu) {
    mMenu = menu;
    getMenuInflater().inflate(R.menu.activity_follow_channel_metrics, menu);
    // mMetricsToFollow is still null if onCreate returned early, so the item is left as inflated.
    if (mMetricsToFollow != null) {
      toggleFollowButton(!mMetricsToFollow.isEmpty());
    }
    return true;
  }

  @Override public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case R.id.action_follow:
        followSelectedMetrics();
        break;
      default:
        break;
    }

    return super.onOptionsItemSelected(item);
  }

  private void followSelectedMetrics() {
    if (!mMetricsToFollow.isEmpty()) {
      FlurryAgent.logEvent("added metrics from channel chooser");
      // The spinner stays up until the subscription event handler below stops it.
      this.startProgressSpinner("Subscribing", "Please wait ...");

      Intent intent =
          new Intent(this, CreateBatchUserSubscriptionsFromMetrics.class);

      intent.putExtra("source", "channel chooser");
      intent.putParcelableArrayListExtra("metricList", mMetricsToFollow);
      intent.putExtra("page", mAddToPage);

      this.startService(intent);
    }
  }

  @Subscribe
  public void onDidCreateUserSubscriptionFromMetric(DidCreateUserSubscriptionFromMetric event) {
    Log.i(TAG, "onDidCreateUserSubscriptionFromMetric");

    this.stopProgressSpinner();

    // On error the user stays on this screen with the selection intact, so follow can be tried
    // again.
    if (event.error != null) {
      AlertUtil.createModalAlert(this, event.error).show();
    } else {
      Intent intent =
          new Intent(this.getApplicationContext(), DashboardActivity.class);

      // CLEAR_TOP removes activities above an existing DashboardActivity in the task, so that
      // dashboard is shown again with the page extra.
      intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
      intent.putExtra("page", mAddToPage);
      this.startActivity(intent);

      this.finish();
    }
  }

  private void loadMetricsFromIds() {
    LoadMetricsFromIds task = new LoadMetricsFromIds(this, mMetricIds);
    task.execute();
  }

  /**
   * The task is static and holds the activity only weakly, so a running fetch does not keep a
   * finished activity alive.
   */
  private static class LoadMetricsFromIds extends AsyncTask<Void, Void, Void> {
    private WeakReference<FollowChannelMetricsActivity> activity;
    private List<String> ids;

    public LoadMetricsFromIds(FollowChannelMetricsActivity activity, List<String> ids) {
      this.activity = new WeakReference<FollowChannelMetricsActivity>(activity);
      this.ids = ids;
    }

    @Override
    protected Void doInBackground(Void... params) {
      FollowChannelMetricsActivity activity = this.activity.get();

      // If the activity has already been collected, nothing is fetched and no event is posted.
      if (activity != null) {
        Metrics client = new Metrics(activity.getApplicationContext());
        Metric metric;
        List<Metric> metrics = new ArrayList<Metric>();

        try {
          // Ids are fetched one at a time, synchronously and in list order. The first
          // RetrofitError skips the remaining ids and discards the metrics fetched so far, so only
          // the error is posted.
          for (String id : ids) {
            metric = client.fetchSync(id);

            metrics.add(metric);
          }

          BusProvider.getInstance().post(new DidFetchMetrics(metrics, null));
        } catch (RetrofitError e) {
          RestError error = new RestError(e);
          BusProvider.getInstance().post(new DidFetchMetrics(null, new NumerousError(error)));
        }
      }

      return null;
    }

    @Override
    protected void onPostExecute(Void object) {
      super.onPostExecute(object);
    }
  }

  @Subscribe
  public void onDidFetchMetrics(DidFetchMetrics event) {
    this.stopProgressSpinner();

    if (event.error != null) {
      AlertUtil.createModalAlert(this, event.error).show();
    }

    if (event.metrics != null) {
      // A successful fetch that returned no metrics hides the follow item and explains why the
      // grid is empty.
      if (event.metrics.isEmpty()) {
        toggleFollowButton(false);

        AlertUtil.createModalAlert(this, "No Numbers To Choose From",
            "Sorry, there were no numbers available in this channel with the current settings.")
            .show();
      } else {
        // The adapter's items are replaced, and the selected and locked sets it already holds
        // decide which tiles appear selected.
        mAdapter.setItems(event.metrics);
        mAdapter.notifyDataSetChanged();
      }
    }
  }

  /**
   * Carries either the fetched metrics or an error, since the task posts exactly one of the two as
   * non-null.
   */
  public static class DidFetchMetrics extends BaseEvent {
    public List<Metric> metrics;

    public DidFetchMetrics(List<Metric> metrics, NumerousError error) {
      super(error);
      this.metrics = metrics;
    }
  }
}
