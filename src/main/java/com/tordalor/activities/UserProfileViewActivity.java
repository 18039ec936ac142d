/*
 * Shows one user's profile header and a grid of the channels and metrics that user follows, and
 * opens a detail screen when a tile is tapped. onCreate reads the user and page from the Intent,
 * binds views, sizes tiles from the screen width and starts a FetchFollowedChannelsAndMetrics task
 * behind a progress spinner. The result comes back as a DidFetchChannelsOrMetrics event to the
 * subscriber, which stops the spinner and either shows an alert or copies the items into
 * mChannelsOrMetrics. That list is shared with SimpleGridAdapter, whose getView draws each tile
 * through MetricCollectionCellUtil with the tile width, bold typeface and Picasso instance set up
 * in onCreate.
 */
package com.tordalor.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.flurry.android.FlurryAgent;
import com.tordalor.R;
import com.tordalor.api.NumerousError;
import com.tordalor.api.models.Channel;
import com.tordalor.api.models.Metric;
import com.tordalor.api.models.ServerUser;
import com.tordalor.async.FetchFollowedChannelsAndMetrics;
import com.tordalor.events.BaseEvent;
import com.tordalor.util.AlertUtil;
import com.tordalor.util.FontUtil;
import com.tordalor.util.MetricCollectionCellUtil;
import com.tordalor.util.NumerousAppearanceUtil;
import com.tordalor.util.PicassoUtil;
import com.tordalor.util.TextUtil;
import com.tordalor.views.GridCellViewHolder;
import com.squareup.otto.Subscribe;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Activity for Metrics followed by a User.
 */
public class UserProfileViewActivity extends BaseActionBarActivity {
    private static final String TAG = "UserProfileViewActivity";

    @InjectView(R.id.avatar) CircleImageView mAvatar;
    @InjectView(R.id.full_name) TextView mFullName;
    @InjectView(R.id.user_name) TextView mUserName;
    @InjectView(R.id.location) TextView mLocation;
    @InjectView(R.id.grid_view) GridView mGridView;

    /**
     * Required: onCreate finishes the activity when the Intent carries no "user" extra.
     */
    private ServerUser mUser = null;
    private boolean mFetchedChannels;
    private boolean mFetchedMetrics;

    /**
     * Taken from the Intent's "page" extra, 0 if absent, and passed unchanged to whichever detail
     * activity a tile opens.
     */
    private int mAddToPage = 0;
    /**
     * The same list object is given to the adapter, so the event handler refills it in place.
     */
    private List<ChannelOrMetric> mChannelsOrMetrics;
    private NumerousAppearanceUtil mAppearanceUtil;

    //  for the metrics / channels grid
    private SimpleGridAdapter mAdapter;
    /**
     * Pixel width of one tile, derived from the screen width in onCreate and applied to every cell
     * in getView.
     */
    private int mTileWidth;

    // used to download images piped through authenticated connection
    private Picasso mAvatarDownloader;

    private FontUtil mFontUtil;
    private Typeface mBold;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_metrics_followed_by_user);
        ButterKnife.inject(this);

        FlurryAgent.logEvent("user profile");

        // Process extras from Intent.
        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("user")) {
                mUser = extras.getParcelable("user");
            }
            if (extras.containsKey("page")) {
                mAddToPage = extras.getInt("page");
            }
        }

        // The early return matters: everything after this point, including the fetch that reads
        // mUser.id, assumes a user is present.
        if (mUser == null) {
            // User selection is mandatory.
            Toast.makeText(this, "No User to view.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        mFontUtil = FontUtil.getInstance(getApplicationContext());
        mBold = mFontUtil.getBoldFont();

        mAppearanceUtil = new NumerousAppearanceUtil();
        mChannelsOrMetrics = new ArrayList<ChannelOrMetric>();

        // grid data source
        final DisplayMetrics metrics = getApplicationContext().getResources().getDisplayMetrics();
        final int width = metrics.widthPixels;
        // Geometry is calculated from the screen width before the tile width is read on the next
        // line.
        mAppearanceUtil.calculateGeometry(width);
        mTileWidth = mAppearanceUtil.getTileWidth();
        mAdapter = new SimpleGridAdapter(getApplicationContext(), mChannelsOrMetrics);

        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(mGridTileClickListener);
        mGridView.setVerticalSpacing(2);
        mGridView.setHorizontalSpacing(2);

        // The fetch runs asynchronously and its result arrives later as a
        // DidFetchChannelsOrMetrics event, so the grid stays empty until then.
        fetchChannelsAndMetrics();
        setTitles();

        mAvatarDownloader = PicassoUtil.getAuthenticatedImageDownloader(getApplicationContext());
        // With a blank photo URL nothing is loaded into the avatar view.
        if (!TextUtil.isBlank(mUser.photoURL)) {
            mAvatarDownloader.load(mUser.photoURL).placeholder(R.drawable.ic_profile).noFade().into(mAvatar);
        }
    }

    /**
     * One grid entry; the code reads the metric first and falls back to the channel when the
     * metric is null.
     */
    public static class ChannelOrMetric {
        public Channel channel;
        public Metric metric;

        public ChannelOrMetric(Channel c, Metric m) {
            channel = c;
            metric = m;
        }
    }

    private void fetchChannelsAndMetrics() {
        // Stopped only in onDidFetchChannelsOrMetrics, so the spinner stays up until the fetch
        // event is received.
        startProgressSpinner("Loading", "Please wait ...");
        new FetchFollowedChannelsAndMetrics(this, mUser.id).execute();
    }

    private void setTitles() {
        mFullName.setText(mUser.fullName);
        mUserName.setText(mUser.userName);
        mLocation.setText(mUser.location);
    }

    private void updateUi() {
        // mAdapter already holds mChannelsOrMetrics, so replaceWith hands it the same list;
        // notifyDataSetChanged is what makes the grid redraw with the new contents.
        mAdapter.replaceWith(mChannelsOrMetrics);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Channels and Metrics returned from the Server have been merged.
     * Now update the UI.
     */
    @Subscribe
    public void onDidFetchChannelsOrMetrics(DidFetchChannelsOrMetrics event) {
        Log.i(TAG, "onDidFetchChannelsOrMetrics");

        // Stopped before the result is inspected, so the spinner goes away on success and failure
        // alike.
        stopProgressSpinner();

        // An error wins over items: the alert is shown and the current list is left untouched. If
        // both error and items are null, nothing changes.
        if (event.error != null) {
            AlertUtil.createModalAlert(UserProfileViewActivity.this, event.error).show();
        } else if (event.items != null) {
            // Clearing and then adding keeps the list object shared with the adapter while
            // replacing its contents.
            mChannelsOrMetrics.clear();
            mChannelsOrMetrics.addAll(event.items);
            updateUi();
        }
    }

    /**
     * There is one Callback for both Metric and Channel requests.
     */
    public static class DidFetchChannelsOrMetrics extends BaseEvent {
        /**
         * The handler ignores this whenever an error was passed to BaseEvent.
         */
        public List<ChannelOrMetric> items;

        public DidFetchChannelsOrMetrics(List<ChannelOrMetric> items, NumerousError err) {
            super(err);
            this.items = items;
        }
    }

    AdapterView.OnItemClickListener
            mGridTileClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
            final ChannelOrMetric item = mAdapter.getItem(position);

            // Any tile without a metric is opened as a channel, even if its channel is null; for
            // example, an entry built as (c, null) opens ChannelDetailViewActivity with c.
            if (item.metric != null) {
                FlurryAgent.logEvent("user profile: selected a metric");
                // The metric gets this profile's user as owner before it is put into the Intent.
                item.metric.owner = mUser;

                final Intent i = new Intent(getApplicationContext(), DisplayMetricDetailsActivity.class);
                i.putExtra("metric", item.metric);
                i.putExtra("page", mAddToPage);
                i.putExtra("allowAvatarTap", false);
                startActivity(i);
            } else {
                FlurryAgent.logEvent("user profile: selected a channel");

                final Intent i = new Intent(getApplicationContext(), ChannelDetailViewActivity.class);
                i.putExtra("channel", item.channel);
                i.putExtra("page", mAddToPage);
                i.putExtra("fromChannelChooser", false);
                startActivity(i);
            }
        }
    };


    //    --------------------------------------------------------------
    //      Custom GridView Adapter
    //    --------------------------------------------------------------
    public class SimpleGridAdapter extends BaseAdapter {
        private LayoutInflater mInflater;
        /**
         * Starts as the activity's mChannelsOrMetrics list, so changes to that list show here
         * after notifyDataSetChanged.
         */
        private List<ChannelOrMetric> channelsOrMetrics;


        public SimpleGridAdapter(Context ctx, List<ChannelOrMetric> items) {
            channelsOrMetrics = items;
            mInflater = LayoutInflater.from(ctx);
        }

        public synchronized void setItems(List<ChannelOrMetric> moreItems) {
            channelsOrMetrics.addAll(moreItems);
        }

        public void replaceWith(List<ChannelOrMetric> items) {
            channelsOrMetrics = items;
        }

        @Override
        public int getCount() {
            return channelsOrMetrics.size();
        }

        @Override
        public ChannelOrMetric getItem(int position) {
            return channelsOrMetrics.get(position);
        }

        @Override
        public long getItemId(int position) {
            // Ids are positions, which fits hasStableIds returning false: an id points at a
            // different item once the list is refilled.
            return position;
        }

        @Override
        public boolean hasStableIds() {
            return false;
        }

        @Override
        public boolean isEmpty() {
            return channelsOrMetrics.isEmpty();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            View v;
            GridCellViewHolder holder;

            // A metric takes precedence: an entry with both fields set is drawn as a metric, and
            // one with neither is drawn with m and c both null.
            final ChannelOrMetric item = channelsOrMetrics.get(position);
            Metric m = null;
            Channel c = null;

            if (item.metric != null) {
                m = item.metric;
            } else if (item.channel != null) {
                c = item.channel;
            }

            // Recycled cells reuse the GridCellViewHolder stored in their tag, so only new cells
            // inflate the layout and build a holder.
            if (convertView == null) {
                v = mInflater.inflate(R.layout.simple_number_item, parent, false);
                holder = new GridCellViewHolder(v);
                v.setTag(holder);

            } else {
                v = convertView;
                holder = (GridCellViewHolder) v.getTag();
            }

            // Never show the avatar thumbnail.
            holder.avatar.setVisibility(View.GONE);

            // The cell is built with m, which is null for channel entries; configureForChannel
            // then supplies the channel for those.
            MetricCollectionCellUtil cellUpdater = new MetricCollectionCellUtil(m, holder, v);
            if (c != null) {
                cellUpdater.configureForChannel(c);
            }
            cellUpdater.setTileWidth(mTileWidth);
            cellUpdater.setMetricValueTypeface(mBold);
            cellUpdater.setHasAvatar(false);
            cellUpdater.setPicasso(mAvatarDownloader);
            cellUpdater.setTileWidth(mTileWidth);
            // configureCell is called only after every setter above has been applied.
            cellUpdater.configureCell();

            return v;
        }
    }
}
