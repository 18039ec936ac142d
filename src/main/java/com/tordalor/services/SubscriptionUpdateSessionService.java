/*
 * A session runs fetchData and then crunchData, in that order, on the IntentService worker thread,
 * so the blocking network calls stay off the main thread. fetchData packs either the subscribed
 * metrics and preferences or a NumerousError into a RefreshSubscriptionResult. On error,
 * crunchData only posts an error event. On success it prunes and re-syncs page sort ordering in
 * SyncableAppSettings and SubscriptionDataSource, and writes the resulting pages back to the
 * settings. It then adds the metrics to MetricsManager and posts page-count, reorganize and
 * Finished events. mCurrentPage is the only state carried from the intent into those events.
 */
package com.tordalor.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tordalor.Settings;
import com.tordalor.api.NumerousError;
import com.tordalor.api.RestError;
import com.tordalor.api.clients.UserMetricSubscriptions;
import com.tordalor.api.models.Metric;
import com.tordalor.api.models.UserPreferences;
import com.tordalor.api.models.UserSubscription;
import com.tordalor.api.responses.UserSubscriptions;
import com.tordalor.api.result.RefreshSubscriptionResult;
import com.tordalor.datasources.SubscriptionDataSource;
import com.tordalor.datasources.SubscriptionUpdateSession;
import com.tordalor.events.BusProvider;
import com.tordalor.events.ReorganizePagesWithPagesRemovedFromDataSource;
import com.tordalor.events.SubscriptionUpdateSessionError;
import com.tordalor.events.SubscriptionUpdateSessionPageCountChange;
import com.tordalor.events.SubscriptionUpdateSessionStateChange;
import com.tordalor.managers.MetricsManager;
import com.tordalor.managers.SubscriptionCacheManager;
import com.tordalor.managers.SyncableAppSettings;
import com.tordalor.util.SyncSortOrderingResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import retrofit.RetrofitError;

// Fetches the user's subscriptions and preferences from the network, then hands
// the data to the SubscriptionDataSource and notifies subscribers of the change

public class SubscriptionUpdateSessionService extends IntentService {

    private static final String TAG = "SubService";

    /**
     * A field rather than a local: if a later intent handled by the same instance has no page
     * extra, the previous page is reused.
     */
    private int mCurrentPage = 0;
    private boolean mDidCancel;

    public SubscriptionUpdateSessionService() {
        super("SubscriptionUpdateSessionService");
    }

    protected void onHandleIntent(Intent intent) {
        Log.i(TAG, "** update-session: started");
        Bundle extras = intent.getExtras();
        if (extras != null && extras.containsKey("page")) {
            mCurrentPage = extras.getInt("page");
        }

        // crunchData depends entirely on the result built here, so the order of these two calls
        // matters.
        RefreshSubscriptionResult result = this.fetchData();
        this.crunchData(result);

        Log.i(TAG, "** update-session: finished");
    }

    /**
     * Public, but its success path relies on fetchData having set mSubscriptionMetrics, because
     * uidsFromMetricsArray walks that list directly.
     */
    public void crunchData(RefreshSubscriptionResult result) {
        Log.i(TAG, "onPostSubscriptionRefresh: " + result.toString());

        // Keyed by uid, these are the metric subscriptions for this user
        final HashMap<String, Metric> subscribedMetrics = new HashMap<String, Metric>();

        // The error path posts only SubscriptionUpdateSessionError: no Finished state change is
        // sent and no settings are touched.
        if (result.mError != null) {
            BusProvider.getInstance().post(new SubscriptionUpdateSessionError(result.mError));
        } else {
            if (result.mSubscriptionMetrics != null) {
                for (Metric m : result.mSubscriptionMetrics) {
                    subscribedMetrics.put(m.id, m);
                }
            }

            // On success, fetchData always sets mSubscriptionMetrics to a list, which may be
            // empty, so this walk has a list to iterate.
            List<String> subscriptionMetricUIDs = this.uidsFromMetricsArray(result.mSubscriptionMetrics);
            // Settings are pruned to the current subscription ids before the sort ordering is read
            // back from them on the next step.
            SyncableAppSettings.instance().removeMetricUIDsNotInArray(subscriptionMetricUIDs);

            // apply sort ordering
            List<List<String>> metricPageSorting = SyncableAppSettings.instance().getMetricPageSorting();
            // syncResult is kept until the end, where its removedPageIndexes go out in the
            // reorganize event.
            SyncSortOrderingResult syncResult = SubscriptionDataSource.instance().syncSortOrdering(metricPageSorting, subscriptionMetricUIDs);

            // send first update of data (may or may not have missing metrics)
            int pageCount = SubscriptionDataSource.instance().pageCount();
            BusProvider.getInstance().post(new SubscriptionUpdateSessionPageCountChange(pageCount));

            // The changedPages reported here decide whether the settings are pushed to the server
            // below.
            SubscriptionDataSource.UpdateWithIdsResult updateWithIdsResult = SubscriptionDataSource.instance().updateWithIds(subscriptionMetricUIDs, false);

            // TODO: solidify this kind of operation to the SubscriptionDataSource
            List<List<String>> pages = new ArrayList<List<String>>(SubscriptionDataSource.instance().getPages());
            SyncableAppSettings.instance().setMetricPageSorting(pages);
            // The disk save happens on every successful session, whether or not anything is
            // pushed.
            SyncableAppSettings.instance().saveToDiskSoon();

            // push if sort ordering changed
            if (updateWithIdsResult.changedPages.size() > 0) {
                // A push happens only when at least one page changed; with an unchanged layout,
                // changedPages is empty and nothing is sent.
                SyncableAppSettings.instance().pushToServer();
            }

            // add any missing dashboard metrics to the cache, this is put here for
            // convenience because we do not have a list of metrics other than this
            // call: user/subscriptions
            MetricsManager.instance().addMetrics(result.mSubscriptionMetrics);

            // Posted after MetricsManager has been given the metrics, so listeners that reorganize
            // pages can find them.
            BusProvider.getInstance().post(new ReorganizePagesWithPagesRemovedFromDataSource(syncResult.removedPageIndexes));

            // everything is done -- exit the session
            BusProvider.getInstance().post(new SubscriptionUpdateSessionStateChange(SubscriptionUpdateSession.State.Finished, mCurrentPage, result.mError));
        }
    }

    /**
     * Only RetrofitError is caught and turned into result.mError; any other exception propagates
     * out of the service.
     */
    private RefreshSubscriptionResult fetchData() {
        RefreshSubscriptionResult result = new RefreshSubscriptionResult();
        try {

            // The map keys subscriptions by metric id, so two subscriptions to the same id leave
            // only the later one. The list built from values() then follows HashMap iteration
            // order, not the server's order.
            HashMap<String, Metric> subscribedMetrics = new HashMap<String, Metric>();
            UserMetricSubscriptions client = new UserMetricSubscriptions(getApplicationContext());
            UserSubscriptions subContainer = client.fetchSubscriptionsSync(Settings.getUserId());

            // A null subscriptions field is treated as none, which yields an empty metric list and
            // so prunes every stored id later.
            if (subContainer.subscriptions == null) {
                subContainer.subscriptions = new ArrayList<UserSubscription>();
            }

            for (UserSubscription sub : subContainer.subscriptions) {
                Metric metric = sub.metric;
                // Notification settings are copied onto each metric before it is cached, so the
                // cached metrics carry them.
                metric.notificationSettings = sub.notificationSettings();
                subscribedMetrics.put(metric.id, metric);
            }

            List<Metric> subscriptionMetrics = new ArrayList<Metric>(subscribedMetrics.values());
            // initialize is called before instance() on every fetch.
            SubscriptionCacheManager.initialize(getApplicationContext());
            SubscriptionCacheManager.instance().saveSubscriptions(subscriptionMetrics);

            //fetch app settings from server
            UserPreferences preferences = SyncableAppSettings.instance().fetchFromServerSync();

            result.mSubscriptionMetrics = subscriptionMetrics;
            result.mPreferences = preferences;

        } catch (RetrofitError error) {
            Log.i(TAG, error.getMessage());
            RestError restError = new RestError(error);
            result.mError = new NumerousError(restError);
        }
        return result;
    }

    /**
     * Returns the ids in the same order as the given metrics, one per metric.
     */
    private List<String> uidsFromMetricsArray(List<Metric> metrics) {
        List<String> uids = new ArrayList<String>();
        for (Metric m : metrics) {
            uids.add(m.id);
        }
        return uids;
    }


}
