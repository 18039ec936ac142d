/*
 * Session that fetches the user's metric subscriptions: refresh asks a UserMetricSubscriptions
 * client, built from the context in the constructor, to fetch them for Settings.getUserId(). The
 * constructor registers the session on the event bus, and shutdown drops the state-change handler
 * and unregisters it. State names the states handed to a
 * SubscriptionUpdateSessionStateChangeHandler, each with a lowercase string key.
 */
package com.tordalor.datasources;

import android.content.Context;

import com.tordalor.Settings;
import com.tordalor.api.clients.UserMetricSubscriptions;
import com.tordalor.api.models.Metric;
import com.tordalor.events.BusProvider;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SubscriptionUpdateSession {

    /**
     * substring(0, 23) keeps the first 23 of the name's 25 characters.
     */
    private static final String TAG = "SubscriptionUpdateSession".substring(0, 23);

    private UserMetricSubscriptions mApiClient;
    private Context mContext;
    private SubscriptionUpdateSessionStateChangeHandler mStateChangeHandler;

    private List<String> mUserIDsThatHaveBeenRefreshed;
	private boolean mDidCancel;
    private HashMap<String, Metric> mSubcribedMetrics;
    private List<List<String>> mBeforeSorting;
    private HashMap<String, BigDecimal> mStartingMetricSnapshot;
    private boolean gSubscriptionUpdateSessionUpdating;

    public enum State {
        LoadedCurrentPage ("loaded_current_page"),
        Finished ("finished"),
        Cancelled ("cancelled");

        private String key;

        State(String key) {
            this.key = key;
        }

        /**
         * Returns the key, so logging and string concatenation show values such as
         * loaded_current_page rather than the constant name.
         */
        @Override
        public String toString() {
            return key;
        }
    }


    public SubscriptionUpdateSession(Context context) {
        mContext = context;
        mUserIDsThatHaveBeenRefreshed = new ArrayList<String>();
        mBeforeSorting = new ArrayList<List<String>>();
        mApiClient = new UserMetricSubscriptions(context);
        mStartingMetricSnapshot = new HashMap<String, BigDecimal>();
        mBeforeSorting = new ArrayList<List<String>>();
        BusProvider.getInstance().register(this);
    }

    public Context context() {
        return mContext;
    }

    public void shutdown() {
        mStateChangeHandler = null;
        BusProvider.getInstance().unregister(this);
    }

    public void refresh() {
        mApiClient.fetchSubscriptions(Settings.getUserId());
    }

    /**
     * Maps metrics to their ids in list order.
     */
    private List<String> uidsFromMetricsArray(List<Metric> metrics) {
        List<String> uids = new ArrayList<String>();
        for (Metric m : metrics) uids.add(m.id);
        return uids;
    }

}
