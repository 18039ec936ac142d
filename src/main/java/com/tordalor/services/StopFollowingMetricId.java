/*
 * Handles one background request to stop following a metric, or to delete it when the intent's
 * delete flag is set. The request carries metricId, page and delete extras. The service calls the
 * matching client synchronously, then removes the metric through MetricsManager, then posts a
 * DidStopFollowingMetricId event carrying the response and the page. A RetrofitError is turned
 * into an event with a NumerousError and no response, and the local removal is skipped because the
 * network call never returned.
 */
package com.tordalor.services;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.tordalor.api.NumerousError;
import com.tordalor.api.RestError;
import com.tordalor.api.clients.Metrics;
import com.tordalor.api.clients.UserMetricSubscriptions;
import com.tordalor.api.responses.NoContent;
import com.tordalor.events.BusProvider;
import com.tordalor.events.DidStopFollowingMetricId;
import com.tordalor.managers.MetricsManager;

import retrofit.RetrofitError;

public class StopFollowingMetricId extends IntentService {

    private static final String TAG = "StopFollowingMetricId";

    public StopFollowingMetricId() {
        super("StopFollowingMetricId");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Declared outside the try so the catch block can still report the metric and page that
        // were being handled.
        String metricId = null;
        int page = 0;

        try {
            Bundle extras = intent.getExtras();

            if (extras != null && extras.containsKey("metricId")) {
                metricId = extras.getString("metricId");
                // Bundle.getInt yields 0 when the page key is absent.
                page = extras.getInt("page");
                boolean delete = extras.getBoolean("delete", false);
                long start = System.currentTimeMillis();
                Log.i(TAG, String.format("begin unfollowing metric: %s, delete: %s", metricId, delete));

                // When delete is true, deleteSync runs on the Metrics client; otherwise
                // unfollowSync runs on the subscription client. Both branches then do the same
                // local removal and post the same success event.
                if (delete) {
                    Metrics metricsClient = new Metrics(getApplicationContext());
                    NoContent response = metricsClient.deleteSync(metricId);
                    // Local removal runs only after the network call returns, so a call that
                    // throws leaves MetricsManager unchanged.
                    MetricsManager.instance().removeMetricWithUID(metricId, true, true);
                    post(new DidStopFollowingMetricId(metricId, response, null), page);
                } else {
                    UserMetricSubscriptions client = new UserMetricSubscriptions(getApplicationContext());
                    NoContent response = client.unfollowSync(metricId);
                    MetricsManager.instance().removeMetricWithUID(metricId, true, true);
                    post(new DidStopFollowingMetricId(metricId, response, null), page);
                }

                Log.i(TAG, String.format("finished unfollowing metric: %d ms", System.currentTimeMillis() - start));
            } else {
                // No event is posted in this case, so listeners hear nothing.
                Log.i(TAG, "Missing metricId. Exiting.");
            }

        } catch (RetrofitError error) {
            RestError restError = new RestError(error);
            post(new DidStopFollowingMetricId(metricId, null, new NumerousError(restError)), page);
        }
    }

    /**
     * Copies the caller's page onto the event just before posting, on both the success and the
     * error path.
     */
    private void post(DidStopFollowingMetricId event, int page) {
        event.page = page;
        BusProvider.getInstance().post(event);
    }

}
