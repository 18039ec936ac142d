/*
 * Gathers the metrics and then the channels that a user follows, paging through each list on a
 * background thread. Each list gets at most MAX_ITERATIONS requests. Every result is wrapped in a
 * ChannelOrMetric, metrics first and channels after, and the combined list is posted on the event
 * bus. Both fetches run only while the activity is still reachable through the weak reference. A
 * RetrofitError in either loop posts an event with the error instead of the list.
 */
package com.tordalor.async;

import android.os.AsyncTask;

import com.tordalor.activities.UserProfileViewActivity;
import com.tordalor.api.NumerousError;
import com.tordalor.api.RestError;
import com.tordalor.api.clients.Metrics;
import com.tordalor.api.models.Channel;
import com.tordalor.api.models.Metric;
import com.tordalor.api.responses.UserFollowedChannels;
import com.tordalor.api.responses.UserFollowedMetrics;
import com.tordalor.events.BusProvider;
import com.tordalor.util.TextUtil;
import com.tordalor.util.UriUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

public class FetchFollowedChannelsAndMetrics extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "FetchUserData";
    /**
     * The page cap applies to each loop on its own, so there are at most 10 metric requests and 10
     * channel requests.
     */
    private static final int MAX_ITERATIONS = 10;
    /**
     * Held weakly so that a pending task does not keep the activity from being collected.
     */
    private WeakReference<UserProfileViewActivity> mActivityRef;
    private String userId;


    public FetchFollowedChannelsAndMetrics(UserProfileViewActivity activity, String userId) {
        mActivityRef = new WeakReference<UserProfileViewActivity>(activity);
        this.userId = userId;
    }

    @Override
    protected Void doInBackground(Void... params) {

        try {

            List<UserProfileViewActivity.ChannelOrMetric> items = new ArrayList<UserProfileViewActivity.ChannelOrMetric>();

            // If the activity has already been collected, nothing is fetched and no event is
            // posted.
            if (mActivityRef.get() != null) {

                UserProfileViewActivity activity = mActivityRef.get();

                /****************************************
                 * Fetch the metrics followed by the user
                 ****************************************/

                Metrics metricsClient = new Metrics(activity.getApplicationContext());
                // Null means there is no next page yet, so the first request sends no paging
                // parameters.
                String nextPageUrl = null;
                boolean endOfDataReached = false;
                int iterations = 0;

                while(!endOfDataReached) {

                    Map<String, String> nextPageParams = null;

                    if (TextUtil.isBlank(nextPageUrl) == false) {
                        nextPageParams = UriUtil.queryStringToMap(nextPageUrl);
                    }

                    // This is a blocking call. Each later page reuses the query parameters parsed
                    // from the previous page's next URL.
                    UserFollowedMetrics result = metricsClient.metricsFollowedByUserSync(this.userId, nextPageParams);
                    iterations++;

                    // A page with a null metrics list adds nothing, but paging still continues.
                    if (result.metrics != null) {
                        for (Metric m : result.metrics) {
                            // The channel slot is null, which marks the item as a metric.
                            items.add(new UserProfileViewActivity.ChannelOrMetric(null, m));
                        }
                    }

                    if (TextUtil.isBlank(result.nextURL) == false) {
                        nextPageUrl = result.nextURL;
                    } else {
                        endOfDataReached = true;
                    }

                    // Hard break, just in case user follows an insane amount of metrics :)
                    if (iterations >= MAX_ITERATIONS) {
                        endOfDataReached = true;
                    }
                }

                /*********************************
                 * Fetch the channels followed by the user.
                 *********************************/

                nextPageUrl = null;
                // The paging state is reset so that the channel loop starts again from the first
                // page.
                endOfDataReached = false;
                iterations = 0;

                while(!endOfDataReached) {

                    Map<String, String> nextPageParams = null;

                    if (TextUtil.isBlank(nextPageUrl) == false) {
                        nextPageParams = UriUtil.queryStringToMap(nextPageUrl);
                    }

                    // Channels are fetched through the same Metrics client.
                    UserFollowedChannels result = metricsClient.channelsFollowedByUserSync(this.userId, nextPageParams);
                    iterations++;

                    if (result.channels != null) {
                        for (Channel c : result.channels) {
                            // The metric slot is null, which marks the item as a channel.
                            items.add(new UserProfileViewActivity.ChannelOrMetric(c, null));
                        }
                    }

                    if (TextUtil.isBlank(result.nextURL) == false) {
                        nextPageUrl = result.nextURL;
                    } else {
                        endOfDataReached = true;
                    }

                    // Hard break, just in case user follows an insane amount of channels :)
                    if (iterations >= MAX_ITERATIONS) {
                        endOfDataReached = true;
                    }
                }

                // A null error marks success. The list holds metrics before channels.
                UserProfileViewActivity.DidFetchChannelsOrMetrics event = new UserProfileViewActivity.DidFetchChannelsOrMetrics(items, null);
                BusProvider.getInstance().post(event);
            }

            // TODO: what if reference is null?

        } catch(RetrofitError retrofitError) {
            // handle error
            NumerousError error = new NumerousError(new RestError(retrofitError));
            // Results collected before the failure are dropped, and only the error is sent.
            UserProfileViewActivity.DidFetchChannelsOrMetrics event = new UserProfileViewActivity.DidFetchChannelsOrMetrics(null, error);
            BusProvider.getInstance().post(event);
        }

        return null;
    }
}
