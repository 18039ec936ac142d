/*
 * Keeps one process-wide cache of channels keyed by id and serves the channel chooser from it.
 * initialize must run before the maps are used. setContext creates every map, seeds nine local
 * chooser channels and registers on the event bus, whose DidFetchChannels events add server
 * chooser channels. Single channels are fetched through the Channels client, and mPendingFetches
 * suppresses repeat requests for an id until insertChannel stores it. Lookups read
 * mPersistentChannels, which holds local, server, subscribed and inserted channels, and chooser
 * lists are ordered by ascending sortOrder.
 */
package com.tordalor.managers;

import android.content.Context;
import android.util.Log;

import com.tordalor.R;
import com.tordalor.api.NumerousError;
import com.tordalor.api.clients.Channels;
import com.tordalor.api.models.Channel;
import com.tordalor.api.models.Metric;
import com.tordalor.async.RefreshServerChooserChannels;
import com.tordalor.events.BaseEvent;
import com.tordalor.events.BusProvider;
import com.tordalor.events.DidFetchChannels;
import com.tordalor.ui.ChannelMediaSource;
import com.tordalor.util.TextUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class ChannelManager {

    private static final String TAG = "ChannelManager";

    /**
     * Created at class load, but every map stays null until initialize, so calls that touch them
     * earlier throw NullPointerException.
     */
    private static ChannelManager INSTANCE = new ChannelManager();

    private Context mContext;
    private Channels mChannelsClient;

    /**
     * Ids with a fetch in flight; fetchChannel adds them and insertChannel clears them.
     */
    private Set<String> mPendingFetches;
    private HashMap<String, Integer> mChooserIcons;

    /**
     * Main lookup table for channelWithId; a later put for an id replaces the earlier channel.
     */
    private HashMap<String, Channel> mPersistentChannels;
    /**
     * These three maps store each id against itself and serve as sets, so a repeated id keeps one
     * entry.
     */
    private HashMap<String, String> mServerChooserChannelIds;
    private HashMap<String, String> mSubscribedChannelIds;
    private HashMap<String, String> mLocalChooserChannelIds;

    /**
     * Filled only by insertChannel, which also stores the channel in mPersistentChannels for
     * channelWithId.
     */
    private HashMap<String, Channel> mChannelMap;

    public static ChannelManager instance() {
        return INSTANCE;
    }

    public static void initialize(Context ctx) {
        instance().setContext(ctx);
    }

    /**
     * Calling this again replaces every map, so all cached, pending and subscribed channels are
     * dropped and the local ones are re-seeded.
     */
    public void setContext(Context ctx) {
        mContext = ctx;
        mPersistentChannels    = new HashMap<String, Channel>();
        mServerChooserChannelIds  = new HashMap<String, String>();
        mSubscribedChannelIds      = new HashMap<String, String>();
        mLocalChooserChannelIds = new HashMap<String, String>();
        mChooserIcons = new HashMap<String, Integer>();

        mChannelsClient = new Channels(ctx);
        mChannelMap = new HashMap<String, Channel>();
        mPendingFetches = new HashSet<String>();
        // Must follow the map creation above, since seeding writes to three of these maps.
        populateLocalChannels();

        // Registering after the maps exist keeps onDidFetchChannels from seeing null maps.
        BusProvider.getInstance().register(this);
    }

    public void shutdown() {
        BusProvider.getInstance().unregister(this);
    }

    /**
     * Checks only mChannelMap, so local, server and subscribed channels report false even though
     * channelWithId returns them.
     */
    public boolean contains(String channelId) {
        return mChannelMap.containsKey(channelId);
    }

    /**
     * A null channel is ignored. Otherwise its id stops being pending, so fetchChannel can request
     * it again, and both maps replace any earlier channel with that id.
     */
    public synchronized void insertChannel(Channel channel) {
        if (channel != null) {
            removePendingFetchForChannelId(channel.id);
            mChannelMap.put(channel.id, channel);
            mPersistentChannels.put(channel.id, channel);
        }
    }

    /**
     * The check and the insert happen under the same lock, so concurrent callers for one id send a
     * single request. The id stays pending until insertChannel receives that channel.
     */
    public synchronized void fetchChannel(String channelId) {
        if (isPendingFetchForChannelId(channelId)) {
            return;
        }
        insertPendingFetchForChannelId(channelId);
        mChannelsClient.fetchChannel(channelId);
    }

    public boolean isPendingFetchForChannelId(String channelId) {
        return mPendingFetches.contains(channelId);
    }

    public void insertPendingFetchForChannelId(String channelId) {
        mPendingFetches.add(channelId);
    }

    public void removePendingFetchForChannelId(String channelId) {
        mPendingFetches.remove(channelId);
    }

    public void refreshServerChooserChannels() {
        RefreshServerChooserChannels task = new RefreshServerChooserChannels(mContext);
        task.execute();
    }

    /**
     * A blank id returns null without touching the map.
     */
    public Channel channelWithId(String channelId) {
        Channel channel = null;
        if (!TextUtil.isBlank(channelId)) {
            synchronized (this) {
                channel = mPersistentChannels.get(channelId);
            }
        }
        return channel;
    }

    /**
     * A null channel is ignored. Otherwise the id is recorded as subscribed, and the channel
     * becomes visible to channelWithId.
     */
    public void addSubscribedChannel(Channel channel) {
        if (channel != null) {
            synchronized (this) {
                mPersistentChannels.put(channel.id, channel);
                mSubscribedChannelIds.put(channel.id, channel.id);
            }
        }
    }

    /**
     * Server ids come first, then local ids, before sorting, and ids with no cached channel are
     * dropped. With no server channels, this returns the nine local ones, with Editor's Picks at
     * 1000 first and Zapier at 9000 last.
     */
    public List<Channel> allOrderedChooserChannels() {
        List<String> channelIds = new ArrayList<String>(mServerChooserChannelIds.values());
        channelIds.addAll(new ArrayList<String>(mLocalChooserChannelIds.values()));
        List<Channel> channels = channelsForChannelIds(channelIds);
        Collections.sort(channels, getChannelComparator());
        return channels;
    }

    public List<Channel> allOrderedServerChooserChannels() {
        List<String> channelIds = new ArrayList<String>(mServerChooserChannelIds.values());
        List<Channel> channels = channelsForChannelIds(channelIds);
        Collections.sort(channels, getChannelComparator());
        return channels;
    }

    /**
     * Returns false when the metric has no channel id or the channel is not cached.
     */
    public boolean metricIsOwnedByChannel(Metric metric) {
        String channelId = metric.channelId;
        if (!TextUtil.isBlank(channelId)) {
            Channel channel = channelWithId(channelId);
            if (channel != null) {
                return channel.ownsItsMetrics;
            }
        }
        return false;
    }

    private List<Channel> channelsForChannelIds(List<String> channelIds) {
        List<Channel> channels = new ArrayList<Channel>();
        for (String channelId : channelIds) {
            Channel channel = mPersistentChannels.get(channelId);
            if (channel != null) {
                channels.add(channel);
            }
        }
        return channels;
    }

    /**
     * A cached channel is updated in place and returned, so everyone holding it sees the new
     * properties. An unknown channel is returned as given and is not cached.
     */
    public Channel channelWithServerChannel(Channel serverChannel) {
        if (serverChannel == null) {
            return null;
        }
        Channel persistedChannel = channelWithId(serverChannel.id);
        if (persistedChannel != null) {
            persistedChannel.updateWithPropertiesFromChannel(serverChannel);
            return persistedChannel;
        }
        else {
            return serverChannel;
        }
    }

    /**
     * Orders by ascending sortOrder using comparisons rather than subtraction, so extreme values
     * cannot overflow; 1000 against 2000 gives -1. Equal orders give 0, and Collections.sort keeps
     * their input order.
     */
    public static Comparator<Channel> getChannelComparator() {
        return new Comparator<Channel>() {
            @Override
            public int compare(Channel c1, Channel c2) {
                int d1 = c1.sortOrder;
                int d2 = c2.sortOrder;
                return d1 > d2 ? 1 : d1 == d2 ? 0 : -1;
            }
        };
    }

    private void populateLocalChannels() {
        List<ChannelEntry> entries = new ArrayList<ChannelEntry>();
        entries.add(new ChannelEntry("EDITORS_PICKS",1000, "Editor's Picks"));
        entries.add(new ChannelEntry("POPULAR", 2000, "Popular"));
        entries.add(new ChannelEntry("TWITTER_FOLLOWERS", 3000, "Twitter Followers"));
        entries.add(new ChannelEntry("TEMPERATURE",4000, "Temperature"));
        entries.add(new ChannelEntry("STOCKS", 5000, "Stock Price"));
        entries.add(new ChannelEntry("COUNTDOWN",6000, "Countdown"));
        entries.add(new ChannelEntry("CREATE_YOUR_OWN",7000, "Create Your Own"));
        entries.add(new ChannelEntry("IFTTT",8000, "IFTTT"));
        entries.add(new ChannelEntry("ZAPIER",9000, "Zapier"));

        for (ChannelEntry entry : entries) {
            // The title comes from name; the id is then replaced by the fixed key that
            // chooserIconForLocalChannelId matches on.
            Channel channel = Channel.localChannelWithTitle(entry.name);
            channel.id = entry.key;
            channel.sortOrder = entry.sortOrder;

            mChooserIcons.put(channel.id, chooserIconForLocalChannelId(channel.id));
            mLocalChooserChannelIds.put(channel.id, channel.id);
            mPersistentChannels.put(channel.id, channel);
        }
    }

    /**
     * Unknown ids fall back to add_generic_1, the same icon as EDITORS_PICKS; a null id throws
     * NullPointerException.
     */
    public int chooserIconForLocalChannelId(String channelId) {
        int res = R.drawable.add_generic_1;
        if (channelId.equals("CREATE_YOUR_OWN")) {
            res = R.drawable.create_your_own_chooser;
        }
        else if (channelId.equals("EDITORS_PICKS")) {
            res = R.drawable.add_generic_1;
        }
        else if (channelId.equals("POPULAR")) {
            res = R.drawable.add_generic_2;
        }
        else if (channelId.equals("TEMPERATURE")) {
            res = R.drawable.tile_weather;
        }
        else if (channelId.equals("STOCKS")) {
            res = R.drawable.stocks;
        }
        else if (channelId.equals("COUNTDOWN")) {
            res = R.drawable.stopwatch;
        }
        else if (channelId.equals("TWITTER_FOLLOWERS")) {
            res = R.drawable.twitter_followers;
        }
        else if (channelId.equals("IFTTT")) {
            res = R.drawable.ifttt;
        }
        else if (channelId.equals("ZAPIER")) {
            res = R.drawable.zapier_add;
        }
        return res;
    }

    /**
     * Returns null for a blank or unknown id. Local channels get a drawable resource, and others
     * get the server's chooser icon URL.
     */
    public ChannelMediaSource chooserIconForChannelId(String channelId) {
        ChannelMediaSource source = null;
        if (!TextUtil.isBlank(channelId)) {
            Channel channel = channelWithId(channelId);
            if (channel != null) {
                source = new ChannelMediaSource();
                if (channel.isLocal) {
                    source.drawableResourceId = chooserIconForLocalChannelId(channelId);
                }
                else {
                    source.photoURL = channel.chooserIconURL;
                }
            }
        }
        return source;
    }

    private static class ChannelEntry {

        public String key;
        public int sortOrder;
        public String name;

        public ChannelEntry(String key, int sortOrder, String name) {
            this.key = key;
            this.sortOrder = sortOrder;
            this.name = name;
        }
    }

    /**
     * Error and channels are handled independently, so an event with both posts a FetchedChannels
     * with the error and then one with null. Each server channel replaces any cached channel with
     * the same id, local ones included.
     */
    @Subscribe
    public void onDidFetchChannels(DidFetchChannels event) {
        Log.i(TAG, "onDidFetchChannels");
        if (event.error != null) {
            BusProvider.getInstance().post(new ChannelManager.FetchedChannels(event.error));
        }
        if (event.channels != null) {
            for (Channel channel : event.channels) {
                Log.i(TAG, String.format("Inserting channel: %s", channel.label));
                mPersistentChannels.put(channel.id, channel);
                mServerChooserChannelIds.put(channel.id, channel.id);
            }
            // Posted after the maps are updated, so subscribers can read the new list from
            // allOrderedServerChooserChannels.
            BusProvider.getInstance().post(new ChannelManager.FetchedChannels(null));
        }
    }

    /**
     * Event posted by onDidFetchChannels; a null error means the server chooser channels were
     * stored.
     */
    public static class FetchedChannels extends BaseEvent {

        public FetchedChannels(NumerousError error) {
            super(error);
        }
    }
}
