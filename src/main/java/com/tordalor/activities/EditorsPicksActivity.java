package com.tordalor.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;

import com.tordalor.R;
import com.tordalor.api.NumerousError;
import com.tordalor.api.models.Metric;
import com.tordalor.datasources.SubscriptionDataSource;
import com.tordalor.events.DidCreateUserSubscriptionFromMetric;
import com.tordalor.events.DiscoverItemClickEvent;
import com.tordalor.fragments.DiscoverEditorsPicks;
import com.tordalor.services.CreateBatchUserSubscriptionsFromMetrics;
import com.tordalor.util.AlertUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;

/**
 * The Editors' Picks twin of PopularPicksActivity: the user selects several picks and follows them
 * in one batch. The "page" extra is carried through to the service and back to the dashboard.
 */
public class EditorsPicksActivity extends BaseActionBarActivity {
    private static final String TAG = "EditorsPicksActivity";

    private Menu mMenu;
    private ArrayList<Metric> mMetrics;
    private int mAddToPage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editors_picks);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        setTitle("Editors' Picks");
        mMetrics = new ArrayList<>();

        Bundle extras = getIntent().getExtras();
        if (null != extras) {
            mAddToPage = extras.getInt("page", 0);
        }

        // No tap animation, selection tracking on, already-followed picks pre-checked and locked.
        if (null == savedInstanceState) {
            DiscoverEditorsPicks fragment = DiscoverEditorsPicks.newInstance(false, true, true);

            getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
        }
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

        // Already-followed picks are never added; other taps toggle the selection.
        if (!SubscriptionDataSource.instance().userIsFollowing(m.id)) {
            if (mMetrics.contains(m)) {
                mMetrics.remove(m);
            } else {
                mMetrics.add(m);
            }
        }

        toggleFollowButton(!mMetrics.isEmpty());
    }

    private void toggleFollowButton(boolean shouldToggle) {
        if (null == mMenu) {
            return;
        }
        MenuItem followButton = mMenu.findItem(R.id.action_follow);

        if (null != followButton) {
            followButton.setEnabled(shouldToggle);
            followButton.setVisible(shouldToggle);
        }
    }

    private void followSelectedMetrics() {
        if (!mMetrics.isEmpty()) {
            startProgressSpinner("Subscribing", "Please wait ...");

            Intent followMetrics = new Intent(this, CreateBatchUserSubscriptionsFromMetrics.class);
            followMetrics.putExtra("source", "editors picks");
            followMetrics.putParcelableArrayListExtra("metricList", mMetrics);
            followMetrics.putExtra("page", mAddToPage);

            startService(followMetrics);
        }
    }

    @Subscribe
    public void onDidCreateUserSubscriptionFromMetric(DidCreateUserSubscriptionFromMetric event) {
        NumerousError error = event.error;
        Log.i(TAG, "onDidCreateUserSubscriptionFromMetric");

        stopProgressSpinner();

        if (null != error) {
            AlertUtil.createModalAlert(this, error).show();
        } else {
            Intent launchIntent = new Intent(getApplicationContext(), DashboardActivity.class);
            launchIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            launchIntent.putExtra("page", mAddToPage);
            startActivity(launchIntent);
            finish();
        }
    }
}
