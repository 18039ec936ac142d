/*
 * Lets the user pick what kind of number to add to a dashboard page, from a grid of channel
 * buttons. onCreate reads the target page, builds the buttons from ChannelManager's ordered
 * chooser channels and asks for a server refresh; the refresh handler rebuilds the grid only when
 * titles or icons changed. Tapping a non-local channel opens its detail screen, while local
 * channels open a builder screen or start a server request whose result comes back as an Otto
 * event. Those handlers stop the progress spinner, show errors, or return to the dashboard on the
 * chosen page, which every launched screen also receives as the "page" extra.
 */
package com.tordalor.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.text.InputFilter;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;

import butterknife.ButterKnife;
import butterknife.InjectView;

import com.flurry.android.FlurryAgent;
import com.tordalor.Constants;
import com.tordalor.R;
import com.tordalor.Settings;
import com.tordalor.adapters.ChannelChooserAdapter;
import com.tordalor.api.clients.Metrics;
import com.tordalor.api.clients.SocialAuth;
import com.tordalor.api.models.Channel;
import com.tordalor.api.models.Metric;
import com.tordalor.datasources.SubscriptionDataSource;
import com.tordalor.events.DidCreateTwitterFollowersMetric;
import com.tordalor.events.DidCreateUserSubscriptionFromMetric;
import com.tordalor.events.DidSearchStockSymbol;
import com.tordalor.managers.ChannelManager;
import com.tordalor.managers.MetricsManager;
import com.tordalor.services.CreateSingleUserSubscriptionFromMetricId;
import com.tordalor.ui.ChannelChooserButtonInfo;
import com.tordalor.ui.ChannelMediaSource;
import com.tordalor.util.AlertUtil;
import com.tordalor.util.CollectionsUtil;
import com.tordalor.util.TextUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class ChannelChooserActivity extends BaseActionBarActivity
        implements AdapterView.OnItemClickListener {

    // Constants
    private static final String TAG = "ChannelChooser";

    // Private Instance Variables
    private ChannelChooserAdapter mAdapter;
    private Metrics mMetricsClient;
    private SocialAuth mSocialAuthClient;
    /**
     * This is the dashboard page the new number goes to. It is 0 unless the launching intent
     * carries a "page" extra, and it is forwarded as "page" to every screen and service started
     * from here.
     */
    private int mAddToPage = 0;

    @InjectView(R.id.grid_view) GridView mGridView;

    /**
     * Holds the buttons in grid order. onItemClick indexes this list by grid position, so it must
     * stay the list last given to the adapter.
     */
    List<ChannelChooserButtonInfo> mChannelChooserButtons;

    /**
     * Overrides the base activities onCreate() method to initialize UI.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setTitle("Add a Number");
        setContentView(R.layout.activity_channel_chooser);
        ButterKnife.inject(this);

        final Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // The adapter starts with no items; populateButtons supplies them.
        mAdapter = new ChannelChooserAdapter(getApplicationContext(), null);
        mGridView.setAdapter(mAdapter);
        mGridView.setOnItemClickListener(this);

        mMetricsClient = new Metrics(getApplicationContext());
        mSocialAuthClient = new SocialAuth(getApplicationContext());

        Bundle extras = getIntent().getExtras();

        // Without extras or a "page" key, the page stays 0.
        if(extras != null) {
            if(extras.containsKey("page")) {
                mAddToPage = extras.getInt("page");
            }
        }

        Log.i(TAG, "Adding to page: " + mAddToPage);

        mChannelChooserButtons = new ArrayList<>();
        this.refreshChannels();

        // The grid is filled at once from the channels ChannelManager already holds.
        // handleRefreshedChooserChannels rebuilds it if the refresh brings different titles or
        // icons.
        populateButtons();
    }

    /**
     * Call through to the ChannelManager singleton to refresh the chooser channels.
     */
    private void refreshChannels() {
        ChannelManager.instance().refreshServerChooserChannels();
    }

    /**
     * Implements the Click Listener on buttons exposed through the GridView.
     */
    @Override
    public void onItemClick(AdapterView<?> l, View v, int position, long id) {
        ChannelChooserButtonInfo buttonInfo = mChannelChooserButtons.get(position);
        Log.i(TAG, "tapped: " + buttonInfo.toString());

        // Non-local channels come from the server catalog and go to addFromRemoteChannel. Local
        // ones are told apart by channelId in the checks below.
        if(!buttonInfo.channel.isLocal) {
            Log.i(TAG, "Local channel: " + buttonInfo.channel.label);
            addFromRemoteChannel(buttonInfo.channel);
            return;
        } else {
            Log.i(TAG, "Remote channel: " + buttonInfo.channel.label);
            boolean isEditorsPicks = "EDITORS_PICKS".equals(buttonInfo.channelId);
            boolean isPopular = "POPULAR".equals(buttonInfo.channelId);
            if (isEditorsPicks || isPopular) {
                if (isEditorsPicks) {
                    FlurryAgent.logEvent("add : editors picks");
                    Intent intent = new Intent(this, EditorsPicksActivity.class);
                    intent.putExtra("page", mAddToPage);
                    this.startActivity(intent);
                } else {
                    FlurryAgent.logEvent("add : popular");
                    Intent intent =  new Intent(this, PopularPicksActivity.class);
                    intent.putExtra("page", mAddToPage);
                    this.startActivity(intent);

                }
                return;
            }

            if ("TEMPERATURE".equals(buttonInfo.channelId)) {
                // IF / THEN : Temperature
                FlurryAgent.logEvent("add : temp");
                Intent intent = new Intent(this, AddTemperatureMetricActivity.class);
                intent.putExtra("page", mAddToPage);
                this.startActivity(intent);
                return;
            }

            if (buttonInfo.channelId.equals("STOCKS")) {
                stockMetricPromptForSymbol();
                return;
            }

            if (buttonInfo.channelId.equals("CREATE_YOUR_OWN")) {
                // Create Your Own
                FlurryAgent.logEvent("add : create your own");
                Intent intent = new Intent(this, CustomEventBuilderActivity.class);
                intent.putExtra("page", mAddToPage);
                this.startActivity(intent);
                return;
            }

            if (buttonInfo.channelId.equals("COUNTDOWN")) {
                // Create a Countdown
                FlurryAgent.logEvent("add : countdown");
                Intent intent = new Intent(this, CountdownTimerEventBuilderActivity.class);
                intent.putExtra("page", mAddToPage);
                this.startActivity(intent);
                return;
            }

            if (buttonInfo.channelId.equals("TWITTER_FOLLOWERS")) {
                // Create a Twitter followers metric
                FlurryAgent.logEvent("add : twitter");
                // The spinner stays up until onDidCreateTwitterFollowersMetric handles the
                // server's answer.
                startProgressSpinner("Creating the Number", "Please wait ...");
                mSocialAuthClient.createTwitterMetric();
                return;
            }

            if (buttonInfo.channelId.equals("IFTTT")) {
                FlurryAgent.logEvent("add : ifttt");
                Intent intent = new Intent(this, IftttEventBuilderActivity.class);
                intent.putExtra("page", mAddToPage);
                this.startActivity(intent);
                return;
            }

            // ZAPIER is the last id checked; a local channel that matches none of these ids is
            // ignored without any feedback.
            if (buttonInfo.channelId.equals("ZAPIER")) {
                // IF / THEN : "Zapier"
                FlurryAgent.logEvent("add : zapier");
                Intent intent = new Intent(this, ZapierEventBuilderActivity.class);
                intent.putExtra("page", mAddToPage);
                this.startActivity(intent);
                return;
            }
        }
    }

    /**
     * Forwards a user from the basic channel catalog, and into the channel details view, where
     * they are able to see details on the type of number they're about to add, and potentially add it.
     */
    private void addFromRemoteChannel(Channel channel) {
        // Both analytics events are logged even when the channel has addShowsDetail false, and in
        // that case the tap has no other effect.
        FlurryAgent.logEvent("add channel");
        FlurryAgent.logEvent(String.format("add channel: %s", channel.label));

        // Go to the details screen for the channel.
        if (channel.addShowsDetail) {
            Intent intent = new Intent(this.getApplicationContext(), ChannelDetailViewActivity.class);
            // The whole Channel travels as an extra, along with a flag telling the detail screen
            // it was opened from the chooser.
            intent.putExtra("channel", channel);
            intent.putExtra("fromChannelChooser", true);
            intent.putExtra("page", mAddToPage);
            this.startActivity(intent);
        }
    }

    /**
     * Rebuilds the grid's buttons from the ordered chooser channels.
     */
    private void populateButtons() {
        // Clearing the list, rather than replacing it, keeps the same list object that onItemClick
        // indexes.
        mChannelChooserButtons.clear();

        List<Channel> orderedClientChannels = ChannelManager.instance().allOrderedChooserChannels();
        for (Channel channel : orderedClientChannels) {
            ChannelChooserButtonInfo buttonInfo = new ChannelChooserButtonInfo(channel.label, channel.id);
            buttonInfo.channel = channel;
            // The icon stored here is what handleRefreshedChooserChannels later compares against
            // to detect new images.
            buttonInfo.media = ChannelManager.instance().chooserIconForChannelId(channel.id);
            mChannelChooserButtons.add(buttonInfo);
        }

        // Only show the twitter channel if user hasn't already linked their twitter account, and has not already
        // previously created an event for their own twitter account
        boolean alreadyLinkedTwitterAccount = Settings.hasLinkedSocialAccount("twitter");
        boolean alreadySubscribesToOwnTwitterFollowersEvent = subscribesToTwitterFollowersMetric();
        if (alreadyLinkedTwitterAccount || alreadySubscribesToOwnTwitterFollowersEvent) {
            removeButtonWithChannelId("TWITTER_FOLLOWERS");
        }

        mAdapter.setItems(mChannelChooserButtons);
    }


    /**
     * Takes an inventory of the current user's metrics to see if they have already created
     * an event associated with their own Twitter account.
     */
    private boolean subscribesToTwitterFollowersMetric() {
        String myUserId = Settings.getUserId();
        List<String> subscribedMetricIds = SubscriptionDataSource.instance().allMetricIds();
        // A null id list, or an id that MetricsManager cannot resolve, counts as no match.
        if(subscribedMetricIds != null) {
            for (String metricId : subscribedMetricIds) {
                Metric metric = MetricsManager.instance().metricWithId(metricId);
                if(metric != null) {
                    boolean isTwitterFollowersMetric = "twitter-followers".equals(metric.sourceClass);
                    boolean twitterFollowersMetricOwnedByMe = myUserId.equals(metric.sourceKey);
                    // Both checks must hold. A twitter-followers number whose sourceKey is another
                    // user's id does not count.
                    if (isTwitterFollowersMetric && twitterFollowersMetricOwnedByMe) {
                        return true;
                    }
                }
            }
        }
        return false;
    }

    private void removeButtonWithChannelId(String channelId) {
        if(mChannelChooserButtons != null) {
            // Removing through the iterator avoids the ConcurrentModificationException that a
            // for-each loop would raise. Every matching button is removed, not just the first one.
            ListIterator<ChannelChooserButtonInfo> it = mChannelChooserButtons.listIterator();

            while (it.hasNext()) {
                ChannelChooserButtonInfo item = it.next();
                if (channelId.equals(item.channelId)) {
                    it.remove();
                }
            }
        }
    }

    /**
     * Returns to the dashboard, on the page the number was added to.
     */
    private void gotoDashboard() {

        Intent intent = new Intent(getApplicationContext(), DashboardActivity.class);
        // If a DashboardActivity is already in the task, CLEAR_TOP closes the activities above it
        // instead of stacking a new dashboard. The finish call below ends this screen too.
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("page", mAddToPage);
        startActivity(intent);

        finish();
    }

    /**
     * Prompts the user for a stock symbol that they will then subscribe to.
     */
    private void stockMetricPromptForSymbol() {
        FlurryAgent.logEvent("add : stock");
        // Alert box
        AlertDialog.Builder alert = new AlertDialog.Builder(this);

        alert.setTitle("Enter a ticker symbol");

        // Set an EditText view to get user input
        final EditText input = new EditText(this);
        input.setTextColor(getResources().getColor(R.color.black));
        // AllCaps upper-cases letters as they are typed, so "abc" is sent as "ABC".
        input.setFilters(new InputFilter[]{ new InputFilter.AllCaps() });
        alert.setView(input);

        alert.setPositiveButton("Search", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {

                String symbol = input.getText().toString();

                stockMetricSearchTickerSymbols(symbol);
            }
        });

        // Cancel only dismisses the dialog; no search is made.
        alert.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int whichButton) {
                // Canceled.
            }
        });

        alert.show();
        input.requestFocus();
    }

    /**
     * Takes in a ticker symbol as input, and redirects it to a search function on the Numerous server.
     */
    private void stockMetricSearchTickerSymbols(String symbol) {
        // A blank symbol is dropped silently, with no spinner and no request. Otherwise the
        // spinner runs until onDidSearchStockSymbol stops it on error, or
        // onDidCreateUserSubscriptionFromMetric stops it.
        if (!TextUtil.isBlank(symbol)) {
            startProgressSpinner("Searching for that symbol", "Please wait ...");
            mMetricsClient.searchStockSymbol(symbol);
        }
    }

    /**
     * Repopulates the buttons when the refreshed chooser channels differ in titles or icons.
     */
    @Subscribe
    public void handleRefreshedChooserChannels(ChannelManager.FetchedChannels event) {
        Log.i(TAG, "handleRefreshedChooserChannels");
        // A failed refresh, or a null channel list, leaves the grid as it is.
        if (event.error == null) {
            List<Channel> newOrderedChannels = ChannelManager.instance().allOrderedChooserChannels();
            List<String> newOrderedChannelTitles = new ArrayList<>();
            List<String> oldOrderedChannelTitles = new ArrayList<>();

            if (newOrderedChannels != null) {

                for(Channel channel : newOrderedChannels) {
                    newOrderedChannelTitles.add(channel.label);
                }

                // dont count the "local / LOCAL" type channelId in the change
                for(ChannelChooserButtonInfo buttonInfo : mChannelChooserButtons) {
                    if(!buttonInfo.channel.isLocal) {
                        oldOrderedChannelTitles.add(buttonInfo.title);
                    }
                }

                // Titles are compared as comma-joined strings. For example, new channels A and B
                // give "A,B"; if the only non-local button is A, the old string is "A", the
                // strings differ and the grid is rebuilt.
                String newString = CollectionsUtil.join(newOrderedChannelTitles, ",");
                String oldString = CollectionsUtil.join(oldOrderedChannelTitles, ",");
                boolean orderedChannelTitlesChanged = newString.equals(oldString) == false;

                boolean hasNewChannelImage = false;

                // Every button, local ones included, is checked for an icon that differs from the
                // one stored when the grid was built.
                for (ChannelChooserButtonInfo buttonInfo : mChannelChooserButtons) {
                    Channel channel = buttonInfo.channel;
                    ChannelMediaSource media = ChannelManager.instance().chooserIconForChannelId(channel.id);
                    if (!media.equals(buttonInfo.media)) {
                        hasNewChannelImage = true;
                    }
                }

                if (hasNewChannelImage || orderedChannelTitlesChanged) {
                    populateButtons();
                }
            }
        }
    }

    /**
     * Called by the Otto bus with the answer to searchStockSymbol. On success, the found metric is
     * handed to the CreateSingleUserSubscriptionFromMetricId service for the chosen page, and the
     * spinner keeps running.
     */
    @Subscribe
    public void onDidSearchStockSymbol(DidSearchStockSymbol event) {
        Log.i(TAG, "onDidSearchStockSymbol");

        if (event.error == null) {
            FlurryAgent.logEvent("Created stock price metric");
            Intent intent = new Intent(getApplicationContext(), CreateSingleUserSubscriptionFromMetricId.class);
            intent.putExtra("metricId", event.metric.id);
            intent.putExtra("page",mAddToPage);
            startService(intent);
        } else {
            stopProgressSpinner();
            // A 404 means no stock matched, and the alert quotes the symbol the user typed; other
            // errors use the generic alert.
            if (event.error.httpCode() == Constants.HTTP_NOT_FOUND) {
                String message = String.format("Sorry, Numerous couldn't find a stock with the symbol \"%s\".", event.symbol);
                AlertUtil.createModalAlert(this, "Symbol not found.", message).show();
            } else {
                AlertUtil.createModalAlert(this, event.error).show();
            }
        }
    }

    /**
     * Ends the stock add flow. The spinner is always stopped, a 409 conflict is shown as already
     * subscribed to that symbol, and success returns to the dashboard.
     */
    @Subscribe
    public void onDidCreateUserSubscriptionFromMetric(DidCreateUserSubscriptionFromMetric event) {
        Log.i(TAG, "onDidCreateUserSubscriptionFromMetric");

        stopProgressSpinner();
        if (event.error != null) {
            if (event.error.httpCode() == Constants.HTTP_CONFLICT) {
                // Already subscribed to this metric.
                AlertUtil.createModalAlert(this, "Error", "You are already subscribed to this symbol.").show();
            } else {
                AlertUtil.createModalAlert(this, event.error).show();
            }
        } else {
            gotoDashboard();
        }
    }

    /**
     * Called by the Otto bus with the result of createTwitterMetric, which was started from the
     * TWITTER_FOLLOWERS button.
     */
    @Subscribe
    public void onDidCreateTwitterFollowersMetric(DidCreateTwitterFollowersMetric event) {
        Log.i(TAG, "onDidCreateTwitterFollowersMetric");
        if (event.error == null) {
            FlurryAgent.logEvent("Created twitter-followers metric");
            // The server made the number and its subscription; place it on the page, as the
            // subscription services do.
            MetricsManager.instance().add(event.metric, false, false, null);
            // Passing countForPage as the position appends the number after the page's existing
            // ones: a page holding 3 numbers gets it at index 3.
            SubscriptionDataSource.instance().insertMetric(event.metric,
                    SubscriptionDataSource.instance().countForPage(mAddToPage), mAddToPage, false);
            // The new ordering is saved and pushed before gotoDashboard finishes this activity.
            SubscriptionDataSource.instance().saveNowAndPushPreferredOrdering();
            gotoDashboard();
        } else {
            // The spinner is stopped only on errors; on success, gotoDashboard finishes the screen
            // along with it.
            stopProgressSpinner();
            if (event.error.httpCode() == Constants.HTTP_NOT_FOUND) {
                // User needs to link a twitter account first.
                AlertUtil.createModalAlert(this, "Error", "Please connect your Twitter account to Numerous in order to create this Number.").show();
            } else {
                AlertUtil.createModalAlert(this, event.error).show();
            }
        }
    }
}
