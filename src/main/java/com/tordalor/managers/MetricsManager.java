/*
 * Keeps the app's metrics in memory, keyed by metric id, in one shared instance reached through
 * instance(). initialize must run before any other call, because setContext is what creates the
 * map and both API clients; until then the map is null. Add, set and remove change the map while
 * holding the instance lock. They may then post a bus event for the screen and write the whole
 * collection, ordered by SubscriptionDataSource, to the on-disk subscription cache. Readers mostly
 * get fresh copies, but getMetrics hands out the live map.
 */
package com.tordalor.managers;

import android.content.Context;
import android.util.Log;

import com.tordalor.api.clients.Metrics;
import com.tordalor.api.clients.UserMetricSubscriptions;
import com.tordalor.api.models.Metric;
import com.tordalor.datasources.SubscriptionDataSource;
import com.tordalor.events.BusProvider;
import com.tordalor.events.MetricsManagerAddedMetrics;
import com.tordalor.events.MetricsManagerRemovedMetrics;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The main metrics collection.
 */
public class MetricsManager {

    private static final String TAG = "MetricsManager";
    private static final String REMOVE_LOCK = "MetricsManager.removeMetricWithUID";
    private static final String ADD_METRIC_LOCK = "MetricsManager.trackMetricID";

    public static void initialize(Context context) {
        MetricsManager.instance().setContext(context);
    }

    private static MetricsManager INSTANCE = new MetricsManager();
    static public MetricsManager instance() {
        return INSTANCE;
    }

    private Context mContext;
    private Metrics mMetricsApiClient;
    private HashMap<String, Metric> mMetrics;
    private UserMetricSubscriptions mMetricSubscriptionsClient;

    private MetricsManager() {
    }

    /**
     * Each call starts a new empty map, so calling it again drops every tracked metric.
     */
    public void setContext(Context context) {
        mMetrics = new HashMap<String, Metric>();
        mContext = context;
        mMetricsApiClient = new Metrics(mContext);
        mMetricSubscriptionsClient = new UserMetricSubscriptions(mContext);
    }

    /**
     * Empties the shared map but keeps the context and clients, so the manager can be filled again
     * without calling initialize again.
     */
    public static void shutdown() {
        MetricsManager.instance().mMetrics.clear();
        MetricsManager.instance().reallyShutdown();
    }

    public void reallyShutdown() { }

    public Metric metricWithId(String id) {
        return mMetrics.get(id);
    }

    /**
     * Copies each id and its current value under the lock, giving callers a map they can read
     * while metrics are being added or removed.
     */
    public HashMap<String, BigDecimal> valueSnapshot() {
        HashMap<String, BigDecimal> results = new HashMap<String, BigDecimal>();
        synchronized (this) {
            for( Map.Entry<String, Metric> entry : mMetrics.entrySet() ) {
                Metric m = entry.getValue();
                results.put(entry.getKey(), m.value);
            }
        }
        return results;
    }

    public int count() {
        return mMetrics.size();
    }

    public List<Metric> allMetrics() {
        synchronized (this) {
            return new ArrayList<Metric>(mMetrics.values());
        }
    }

    public List<String> metricIds() {
        synchronized (this) {
            return new ArrayList<String>(mMetrics.keySet());
        }
    }

    public HashMap<String, Metric> getMetrics() {
        return mMetrics;
    }


    //  CRUD  //

    public void addMetrics(List<Metric> orderedMetrics) {
        // Later entries replace earlier ones with the same id, so for [a, b, a2], where a2 shares
        // a's id, a2 is the one stored. The disk write covers the full collection, not just this
        // batch, and no bus event is posted.
        Log.i(TAG, String.format("Batch adding: %d metrics", orderedMetrics.size()));
        synchronized (this) {
            for (Metric metric : orderedMetrics) {
                mMetrics.put(metric.id, metric);
            }
        }
        SubscriptionCacheManager.instance().saveSubscriptions(
                SubscriptionDataSource.instance().sortedMetrics(allMetrics()));
    }

    public void addMetric(Metric metric, AddMetricOptions opts) {
        add(metric, true, true, opts);
    }

    public void add(Metric metric, boolean doAnimate, boolean doWrite, AddMetricOptions opts) {

        Log.i(TAG, String.format("Adding metric with id: %s", metric.id));
        synchronized (this) {
            mMetrics.put(metric.id, metric);
        }

        if (doAnimate) {
            // Position falls back to 0 when no options are given or insertAt is left at its -1
            // default; page falls back to 0 only when opts is null. For opts with page 1 and
            // insertAt 3, the event carries page 1 and position 3.
            int insertAt = 0;
            if (opts != null && opts.insertAt != -1) {
                insertAt = opts.insertAt;
            }
            int page = opts != null ? opts.page : 0;
            BusProvider.getInstance().post(new MetricsManagerAddedMetrics(metric, page, insertAt));
        }

        if (doWrite) {
            SubscriptionCacheManager.instance().saveSubscriptions(
                    SubscriptionDataSource.instance().sortedMetrics(allMetrics()));
        }
    }

    /**
     * Replaces the entry silently: no bus event and no disk write.
     */
    public void set(Metric metric) {
        Log.i(TAG, "set metric: " + metric.id);
        synchronized (this) {
            mMetrics.put(metric.id, metric);
        }
    }

    public void removeMetricWithUID(String uID, boolean doAnimate, boolean doWrite) {
        Log.i(TAG, String.format("Removing metric with id: %s", uID));

        // Fetched before removal so the event can carry the removed metric; an unknown id removes
        // nothing and skips both the event and the write.
        Metric metric = mMetrics.get(uID);
        synchronized (this) {
            mMetrics.remove(uID);
        }

        if (metric != null) {
            if (doAnimate) {
                BusProvider.getInstance().post(new MetricsManagerRemovedMetrics(metric));
            }

            if (doWrite) {
                SubscriptionCacheManager.instance().saveSubscriptions(
                        SubscriptionDataSource.instance().sortedMetrics(allMetrics()));
            }
        }
    }

    public static class RemoveMetricOptions {

    }

    /**
     * An insertAt of -1 means no position was chosen, which add turns into 0.
     */
    public static class AddMetricOptions {
        public boolean skipAdd = false;
        public int page = 0;
        public int insertAt = -1;
        public boolean saveNow = false;
    }
}
