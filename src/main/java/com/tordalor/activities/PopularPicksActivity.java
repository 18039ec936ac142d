/*
 * Lets the user pick popular metrics to follow and subscribes to them in one batch. onCreate reads
 * an optional target page and adds a DiscoverPopular fragment; item clicks arrive as bus events
 * and toggle metrics in mMetrics, while the follow action shows only while that list is non-empty.
 * Tapping follow starts CreateBatchUserSubscriptionsFromMetrics with the list and page, and the
 * completion event either shows the error or opens DashboardActivity on that page.
 */
package com.tordalor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.flurry.android.FlurryAgent;
import com.tordalor.R;
import com.tordalor.api.models.Metric;
import com.tordalor.datasources.SubscriptionDataSource;
import com.tordalor.events.DidCreateUserSubscriptionFromMetric;
import com.tordalor.events.DiscoverItemClickEvent;
import com.tordalor.fragments.DiscoverPopular;
import com.tordalor.services.CreateBatchUserSubscriptionsFromMetrics;
import com.tordalor.util.AlertUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

public class PopularPicksActivity extends BaseActionBarActivity {
    private static final String TAG = "PopularPicksActivity";

    /**
     * Held from onCreateOptionsMenu because toggleFollowButton reads it, so the menu has to exist
     * before the first click event.
     */
    private Menu mMenu;
    private ArrayList<Metric> mMetrics;
    /**
     * Stays 0 when no "page" extra is given; it is sent both to the subscription service and back
     * to the dashboard.
     */
    private int mAddToPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editors_picks);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setTitle("Popular");
        mMetrics = new ArrayList<>();

        Bundle extras = getIntent().getExtras();
        if (null != extras) {
            if (extras.containsKey("page")) {
                mAddToPage = extras.getInt("page", 0);
            }
        }

        DiscoverPopular fragment = DiscoverPopular.newInstance(true, true, true);

        getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        mMenu = menu;
        getMenuInflater().inflate(R.menu.editors_picks_toolbar, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.action_follow:
                followSelectedMetrics();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Subscribe
    public void onDiscoverItemClickEvent(DiscoverItemClickEvent event) {
        Metric m = (Metric) event.adapter.getItem(event.position);

        Log.i(TAG, "onDiscoverItemClickEvent: " + m.id);

        // Metrics the user already follows are never added to the selection, but the follow button
        // state is still refreshed below.
        boolean alreadyFollows = SubscriptionDataSource.instance().userIsFollowing(m.id);

        if (!alreadyFollows) {
            // contains and remove depend on Metric equality; a second click on the same metric
            // removes it, so each click toggles that metric in or out.
            if (mMetrics.contains(m)) {
                mMetrics.remove(m);
            } else {
                mMetrics.add(m);
            }
        }

        toggleFollowButton(!mMetrics.isEmpty());
    }

    /**
     * Visibility and enabled state change together, so the follow action is hidden entirely while
     * nothing is selected; a missing menu item is skipped.
     */
    private void toggleFollowButton(boolean shouldToggle) {
        MenuItem followButton = mMenu.findItem(R.id.action_follow);

        if (null != followButton) {
            followButton.setEnabled(shouldToggle);
            followButton.setVisible(shouldToggle);
        }
    }

    private void followSelectedMetrics() {
        // With an empty selection nothing happens: no analytics event, spinner or service start.
        if (!mMetrics.isEmpty()) {
            FlurryAgent.logEvent("added metrics from popular");
            startProgressSpinner("Subscribing", "Please wait ...");

            Intent followMetrics = new Intent(this, CreateBatchUserSubscriptionsFromMetrics.class);
            followMetrics.putExtra("source", "popular");
            followMetrics.putParcelableArrayListExtra("metricList", mMetrics);
            followMetrics.putExtra("page", mAddToPage);

            startService(followMetrics);
        }
    }

    @Subscribe
    public void onDidCreateUserSubscriptionFromMetric(DidCreateUserSubscriptionFromMetric event) {
        com.tordalor.api.NumerousError error = event.error;
        Log.i(TAG, "onDidCreateUserSubscriptionFromMetric");

        // Stops the spinner started in followSelectedMetrics whether or not the batch failed; on
        // error the selection is kept and the user stays here to retry.
        stopProgressSpinner();

        if (null != error) {
            AlertUtil.createModalAlert(this, error).show();
        } else {
            Intent launchIntent = new Intent(getApplicationContext(), DashboardActivity.class);
            // If a DashboardActivity is already in the task, CLEAR_TOP closes the activities above
            // it; finish() also removes this screen when none exists.
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            launchIntent.putExtra("page", mAddToPage);
            startActivity(launchIntent);
            finish();
        }
    }
}
