/*
 * Shows the users who follow one metric passed in the starting intent. onCreate binds the views,
 * builds the adapter, API client and avatar loader, reads the metric, and then requests its
 * followers behind a progress spinner. The followers event handler stops the spinner, takes the
 * user out of each subscription and hands that list to the adapter. Tapping a row opens that
 * user's profile. The adapter is an inner class because it draws with the activity's avatar loader
 * and resources.
 */
package com.tordalor.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.tordalor.R;
import com.tordalor.api.clients.Metrics;
import com.tordalor.api.models.Metric;
import com.tordalor.api.models.ServerUser;
import com.tordalor.api.models.UserSubscription;
import com.tordalor.events.DidFetchMetricFollowers;
import com.tordalor.util.PicassoUtil;
import com.tordalor.util.TextUtil;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class MetricFollowersActivity extends BaseActionBarActivity implements AdapterView.OnItemClickListener {
    private static final String TAG = "MetricFollowersActivity";

    private Metric mMetric;

    private Metrics mMetricsClient;
    private Picasso mAvatarDownloader;

    /**
     * Holds no data until the first successful fetch, and reports zero rows until then.
     */
    private PeopleResultsAdapter mAdapter;

    @InjectView(R.id.list_view)
    ListView mListView;

    @InjectView(R.id.toolbar)
    Toolbar mToolbar;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("Followers");
        setContentView(R.layout.activity_metric_followers);
        // Must follow setContentView, since the views are looked up in the layout just set;
        // setSupportActionBar below needs mToolbar already filled.
        ButterKnife.inject(this);

        setSupportActionBar(mToolbar);


        mAdapter = new PeopleResultsAdapter(getApplicationContext());
        mMetricsClient = new Metrics(getApplicationContext());

        mAvatarDownloader = PicassoUtil.getAuthenticatedImageDownloader(getApplicationContext());

        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);


        Bundle extras = getIntent().getExtras();
        if(extras != null && extras.containsKey("metric"))
        {
            mMetric = extras.getParcelable("metric");
            mMetric.init();
        }

        // Covers both a missing extra and a null parcelable; returning keeps loadFollowers from
        // reading the id of a null metric.
        if(mMetric == null)
        {
            Toast.makeText(this, "No Number to view.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        loadFollowers();
    }


    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Positions map straight onto the adapter's list, so this is the user drawn in the tapped
        // row.
        ServerUser user = mAdapter.getItem(position);

        Intent i = new Intent(getApplicationContext(), UserProfileViewActivity.class);
        i.putExtra("user", user);
        startActivity(i);
    }


    private void loadFollowers() {
        startProgressSpinner("Loading Followers", "Please wait ...");
        // The spinner started above is stopped only in onDidFetchMetricFollowers.
        mMetricsClient.followers(mMetric.id);
    }


    @Subscribe
    public void onDidFetchMetricFollowers(DidFetchMetricFollowers event) {
        Log.i(TAG, "onDidFetchMetricFollowers");

        stopProgressSpinner();

        // An empty or failed result only shows a toast and leaves any rows already on screen as
        // they were.
        if (event.error == null) {
            if (event.followers == null || event.followers.isEmpty()) {
                Toast.makeText(getApplicationContext(), "No followers.", Toast.LENGTH_SHORT).show();
            } else {
                // Subscriptions without a user are skipped, e.g. three subscriptions with one null
                // user give two rows.
                List<ServerUser> users = new ArrayList<ServerUser>(event.followers.size());
                for (UserSubscription subscription : event.followers) {
                    if (subscription.user != null) {
                        users.add(subscription.user);
                    }
                }
                mAdapter.replaceWith(users);
                // replaceWith only swaps the list reference, so this call is what makes the list
                // view redraw.
                mAdapter.notifyDataSetChanged();
            }
        } else {
            Toast.makeText(getApplicationContext(), "Could not load followers.", Toast.LENGTH_SHORT).show();
        }
    }



    /**
     * Caches one row's views in that row's tag; the fields are public so the injector class can
     * assign them.
     */
    public static class ViewHolder {
        @InjectView(R.id.user_name)
        public TextView userName;

        @InjectView(R.id.avatar)
        public ImageView avatar;

        @InjectView(R.id.user_full_name)
        public TextView fullName;

        public ViewHolder(View v) {
            ButterKnife.inject(this, v);
        }
    }



    public class PeopleResultsAdapter extends BaseAdapter {
        private List<ServerUser> users;
        private LayoutInflater mInflater;

        public PeopleResultsAdapter(Context c) {
            mInflater = LayoutInflater.from(c);
        }

        public void replaceWith(List<ServerUser> newUsers) {
            users = newUsers;
        }

        @Override
        public int getCount() {
            // A null list counts as zero rows, so the list view does not ask getView for rows
            // before replaceWith has run.
            return users == null ? 0 : users.size();
        }

        @Override
        public ServerUser getItem(int index) {
            return users == null ? null : users.get(index);
        }

        @Override
        public long getItemId(int index) {
            return index;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            ServerUser user = users.get(position);

            // New rows are inflated and get a holder stored as their tag; recycled rows reuse that
            // holder instead of finding their views again.
            if (convertView == null) {
                convertView = mInflater.inflate(
                        R.layout.list_item_search_person_cell, parent, false);
                holder = new ViewHolder(convertView);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.userName.setText(user.userName);

            // Both branches set the text because a recycled row still shows the previous user's
            // name.
            if (TextUtil.isBlank(user.fullName)) {
                holder.fullName.setText("");
            } else {
                holder.fullName.setText(user.fullName);
            }

            // Picasso shows the profile placeholder while loading and replaces any request still
            // pending for this recycled ImageView.
            mAvatarDownloader.load(user.photoURL)
                    .placeholder(R.drawable.ic_profile)
                    .fit().noFade().into(holder.avatar);

            // Even positions get the on stripe and odd ones the off stripe, e.g. rows 0 and 2
            // versus row 1; both branches set a color because recycled rows keep their old one.
            if (position % 2 == 0) {
                convertView.setBackgroundColor(MetricFollowersActivity.this.getResources().getColor(R.color.table_stripe_on));
            } else {
                convertView.setBackgroundColor(MetricFollowersActivity.this.getResources().getColor(R.color.table_stripe_off));
            }

            return convertView;
        }
    }

}
