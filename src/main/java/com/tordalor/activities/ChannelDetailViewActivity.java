package com.tordalor.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.widget.ShareDialog;
import com.tordalor.R;
import com.tordalor.Settings;
import com.tordalor.adapters.EditorsPicksMetricsAdapter;
import com.tordalor.api.clients.Metrics;
import com.tordalor.api.models.Channel;
import com.tordalor.api.models.Metric;
import com.tordalor.events.DidFetchUserMetrics;
import com.tordalor.events.ShareChannelFacebook;
import com.tordalor.events.ShareChannelTwitter;
import com.tordalor.fragments.ChannelSharePrompt;
import com.tordalor.util.NumerousAppearanceUtil;
import com.tordalor.util.PicassoUtil;
import com.tordalor.util.TextUtil;
import com.squareup.otto.Subscribe;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthToken;
import com.twitter.sdk.android.core.TwitterSession;
import com.twitter.sdk.android.tweetcomposer.TweetComposer;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Shows a channel: its photo, label, description and the numbers it offers (those of the channel
 * owner's numbers that carry this channel's id). It can be shared through ChannelSharePrompt. When
 * reached from the channel chooser ("fromChannelChooser"), "Add" goes on to the channel's
 * configuration page, or, for a channel without one, to FollowChannelMetricsActivity with its
 * numbers; "page" is carried along.
 */
public class ChannelDetailViewActivity extends BaseActionBarActivity {

    private static final String TAG = "ChannelDetailView";

    private Channel mChannel;
    private boolean mFromChannelChooser;
    private int mAddToPage;

    private EditorsPicksMetricsAdapter mAdapter;
    private ArrayList<Metric> mChannelMetrics = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            mChannel = extras.getParcelable("channel");
            mFromChannelChooser = extras.getBoolean("fromChannelChooser", false);
            mAddToPage = extras.getInt("page", 0);
        }

        if (mChannel == null) {
            Toast.makeText(this, "No Channel to view.", Toast.LENGTH_SHORT).show();
            finish();
            return;
        }

        setContentView(R.layout.activity_channel_detail_view);
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        setTitle(mChannel.label);

        ((TextView) findViewById(R.id.label)).setText(mChannel.label);
        ((TextView) findViewById(R.id.description)).setText(mChannel.description);
        if (!TextUtil.isBlank(mChannel.photoURL)) {
            PicassoUtil.getAuthenticatedImageDownloader(getApplicationContext())
                    .load(mChannel.photoURL)
                    .fit()
                    .centerCrop()
                    .into((ImageView) findViewById(R.id.photo));
        }

        NumerousAppearanceUtil appearanceUtil = new NumerousAppearanceUtil();
        appearanceUtil.calculateGeometry(getResources().getDisplayMetrics().widthPixels);
        mAdapter = new EditorsPicksMetricsAdapter(getApplicationContext(), mChannelMetrics,
                appearanceUtil.getTileWidth());
        mAdapter.setSelectedMetricIds(new HashSet<String>());
        ((GridView) findViewById(R.id.grid_view)).setAdapter(mAdapter);

        findViewById(R.id.share).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ChannelSharePrompt.newInstance(mChannel).show(getSupportFragmentManager(), "share");
            }
        });

        View add = findViewById(R.id.add);
        add.setVisibility(mFromChannelChooser ? View.VISIBLE : View.GONE);
        add.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addChannel();
            }
        });

        if (!TextUtil.isBlank(mChannel.ownerId)) {
            new Metrics(getApplicationContext()).metricsFollowedByUser(mChannel.ownerId);
        }
    }

    /**
     * A channel with a configuration page picks its numbers there; otherwise the user chooses
     * among the numbers shown here.
     */
    private void addChannel() {
        if (!mChannel.noConfigUI && !TextUtil.isBlank(mChannel.configURL)) {
            Intent intent = new Intent(getApplicationContext(), ConfigureChannelMetricsActivity.class);
            intent.putExtra("channel", mChannel);
            intent.putExtra("page", mAddToPage);
            startActivity(intent);
        } else if (!mChannelMetrics.isEmpty()) {
            ArrayList<String> metricIds = new ArrayList<>();
            for (Metric m : mChannelMetrics) {
                metricIds.add(m.id);
            }

            Intent intent = new Intent(getApplicationContext(), FollowChannelMetricsActivity.class);
            intent.putExtra("channel", mChannel);
            intent.putStringArrayListExtra("metricIdList", metricIds);
            intent.putExtra("page", mAddToPage);
            startActivity(intent);
        } else {
            Toast.makeText(getApplicationContext(), "This channel has no numbers to add yet.", Toast.LENGTH_SHORT).show();
        }
    }

    // Events

    @Subscribe
    public void onDidFetchUserMetrics(DidFetchUserMetrics event) {
        Log.i(TAG, "onDidFetchUserMetrics");

        if (event.response == null || event.response.metrics == null) {
            return;
        }

        List<Metric> channelMetrics = new ArrayList<>();
        for (Metric m : event.response.metrics) {
            if (mChannel.id.equals(m.channelId)) {
                channelMetrics.add(m);
            }
        }
        mChannelMetrics.clear();
        mChannelMetrics.addAll(channelMetrics);
        mAdapter.notifyDataSetChanged();
    }

    @Subscribe
    public void onShareChannelFacebook(ShareChannelFacebook event) {
        Log.i(TAG, "onShareChannelFacebook");

        if (ShareDialog.canShow(ShareLinkContent.class)) {
            ShareLinkContent.Builder builder = new ShareLinkContent.Builder()
                    .setContentTitle(event.channel.label)
                    .setContentDescription(event.shareString);
            if (event.url != null) {
                builder.setContentUrl(Uri.parse(event.url));
            }

            ShareDialog dialog = new ShareDialog(this);
            dialog.show(builder.build());
        } else {
            Toast.makeText(getApplicationContext(),
                    "Uh-oh! Doesn't look like you are signed into Facebook. Try signing out of Numerous and back in.",
                    Toast.LENGTH_LONG).show();
        }
    }

    @Subscribe
    public void onShareChannelTwitter(ShareChannelTwitter event) {
        Log.i(TAG, "onShareChannelTwitter");

        // As on the details screen, the session is built from the stored token pair.
        String[] auths = Settings.getTwitterAuth();
        if (auths != null && auths.length == 2 && auths[0] != null) {
            TwitterSession session = new TwitterSession(new TwitterAuthToken(auths[0], auths[1]), -1L, "");
            Twitter.getSessionManager().setActiveSession(session);

            new TweetComposer.Builder(this).text(event.shareString).show();
        } else {
            Toast.makeText(getApplicationContext(),
                    "Uh-oh! Doesn't look like you are signed into Twitter. Try signing out of Numerous and back in.",
                    Toast.LENGTH_LONG).show();
        }
    }
}
