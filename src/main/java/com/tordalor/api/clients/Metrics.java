/*
 * Wraps the metric endpoints in one Retrofit proxy from the shared adapter. Each asynchronous
 * method builds a callback that turns the result into a bus event carrying either the payload or a
 * NumerousError, with the other slot null, so results reach callers only through BusProvider. Sync
 * methods return the parsed body directly and block the calling thread. Several calls add the
 * query expand=owner. One delete overload hands the caller's own callback to Retrofit and bypasses
 * the bus.
 */
package com.tordalor.api.clients;

import android.content.Context;

import com.tordalor.NumerousApplication;
import com.tordalor.api.NumerousError;
import com.tordalor.api.NumerousRestAdapter;
import com.tordalor.api.RestCallback;
import com.tordalor.api.RestError;
import com.tordalor.api.models.Metric;
import com.tordalor.api.models.MetricCreateBody;
import com.tordalor.api.models.UserSubscription;
import com.tordalor.api.responses.NoContent;
import com.tordalor.api.responses.UserFollowedChannels;
import com.tordalor.api.responses.UserFollowedMetrics;
import com.tordalor.events.BusProvider;
import com.tordalor.events.DidCreateMetric;
import com.tordalor.events.DidDeleteMetric;
import com.tordalor.events.DidFetchMetric;
import com.tordalor.events.DidFetchMetricFollowers;
import com.tordalor.events.DidFetchPopularMetrics;
import com.tordalor.events.DidFetchUserChannels;
import com.tordalor.events.DidFetchUserMetrics;
import com.tordalor.events.DidSearchStockSymbol;
import com.tordalor.events.DidUpdateMetricProperties;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.RestAdapter;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.GET;
import retrofit.http.POST;
import retrofit.http.PUT;
import retrofit.http.Path;
import retrofit.http.Query;
import retrofit.http.QueryMap;

public class Metrics {

    private static final String TAG = Metrics.class.getSimpleName();

    private NumerousApplication mApplicationContext;
    private MetricsSpecification mClient;

    public Metrics(Context context) {

        mApplicationContext = (NumerousApplication)context;

        RestAdapter restAdapter = NumerousRestAdapter.getInstance(mApplicationContext);
        mClient = restAdapter.create(MetricsSpecification.class);
    }

    /**
     * The options maps for fetch, update and their sync forms are raw Map types, so every entry
     * becomes a query parameter with no compile-time key or value types.
     */
    interface MetricsSpecification {

        @GET("/v1/metrics/popular")
        void popular(
                @Query("count") int count,
                RestCallback<List<Metric>> cb
        );

        @GET("/v1/metrics/{metricId}")
        void fetch(@Path("metricId") String metricId,
                   @QueryMap Map options,
                   RestCallback<Metric> cb);

        @GET("/v1/metrics/{metricId}")
        Metric fetchSync(@Path("metricId") String metricId,
                         @QueryMap Map options);

        @DELETE("/v1/metrics/{metricId}")
        void delete(@Path("metricId") String metricId,
                    RestCallback<NoContent> cb);

        @DELETE("/v1/metrics/{metricId}")
        NoContent deleteSync(@Path("metricId") String metricId);

        /**
         * The expand value comes from the calling method; followers always passes user.
         */
        @GET("/v1/metrics/{metricId}/subscriptions")
        void followers(@Path("metricId") String metricId, @Query("expand") String expand,
                RestCallback<List<UserSubscription>> cb);

        /**
         * The asynchronous form takes no options, while the synchronous form below accepts a query
         * map; the channels pair is split the same way.
         */
        @GET("/v2/users/{userId}/metrics")
        void metricsFollowedByUser(@Path("userId") String userId,
                                   RestCallback<UserFollowedMetrics> cb);

        @GET("/v2/users/{userId}/metrics")
        UserFollowedMetrics metricsFollowedByUserSync(
                @Path("userId") String userId,
                @QueryMap Map<String,String> options);

        @GET("/v1/users/{userId}/channels")
        void channelsFollowedByUser(@Path("userId") String userId,
                                    RestCallback<UserFollowedChannels> cb);

        @GET("/v1/users/{userId}/channels")
        UserFollowedChannels channelsFollowedByUserSync(
                @Path("userId") String userId,
                @QueryMap Map<String,String> options);

        @GET("/v1/metrics/stocks/search")
        void searchStockSymbol(@Query("symbol") String symbol,
                               RestCallback<Metric> cb);

        @PUT("/v1/metrics/{id}")
        void update(@Path("id") String id, @Body Metric metric,
                    @QueryMap Map options, RestCallback<Metric> cb);

        @PUT("/v1/metrics/{id}")
        Metric updateSync(@Path("id") String id, @Body Metric metric,
                          @QueryMap Map options);

        @POST("/v1/metrics")
        void create(@Body MetricCreateBody metricCreateBody, RestCallback<Metric> cb);

        @POST("/v1/metrics")
        Metric createSync(@Body MetricCreateBody metricCreateBody);
    }

    /**
     * Metrics followed by a user
     * @param userId    user's id
     * @param options   search options
     * @return UserFollowedMetrics
     */
    public UserFollowedMetrics metricsFollowedByUserSync(String userId, Map<String,String> options) {
        // Blocks the calling thread and returns the parsed body; under Retrofit's synchronous
        // contract a network or HTTP failure is thrown rather than posted as an event.
        return mClient.metricsFollowedByUserSync(userId, options);
    }

    /**
     * Channels followed by a user
     * @param userId    user's id
     * @param options   search options
     * @return UserFollowedChannels
     */
    public UserFollowedChannels channelsFollowedByUserSync(String userId, Map<String,String> options) {
        // Same blocking contract as metricsFollowedByUserSync, applied to the channels endpoint.
        return mClient.channelsFollowedByUserSync(userId, options);
    }

    /**
     * Fetch a Metric by Id
     * @param id Metric's id
     */
    public void fetch(String id){
        // Passes a null options map, so no expand parameter is sent and the owner is not
        // requested.
        fetchWithOptions(id,null);
    }

    /**
     * Every outcome is a DidFetchMetric event with no tag. A failure event therefore carries no id
     * or tag identifying which fetch failed.
     */
    public void fetchWithOptions(String id, Map<String,String> options){

        RestCallback<Metric> cb = new RestCallback<Metric>() {
            @Override
            public void success(Metric metric, Response response) {
                BusProvider.getInstance().post(new DidFetchMetric(metric, null));
            }

            @Override
            public void failure(RestError error) {
                BusProvider.getInstance().post(new DidFetchMetric(null, new NumerousError(error)));
            }
        };
        mClient.fetch(id, options, cb);
    }

    public void fetch(String id, boolean expandOwner){

        HashMap<String,String> options = new HashMap<>();
        // When expandOwner is false the map stays empty, which sends the same request as
        // fetch(id), but with an empty map instead of null.
        if (expandOwner) {
            options.put("expand", "owner");
        }

        fetchWithOptions(id, options);
    }

    /**
     * Unlike the asynchronous fetch(id), this always asks for expand=owner.
     */
    public Metric fetchSync(String id) {

        HashMap<String,String> options = new HashMap<>();
        options.put("expand", "owner");

        return mClient.fetchSync(id, options);
    }

    /**
     * Popular numbers on Numerous
     *
     * @param count  Number of entities
     */
    public void popular(int count){

        // The count goes to the count query parameter unchanged; no bound is checked here, so zero
        // or negative values reach the server as given.
        RestCallback<List<Metric>> cb = new RestCallback<List<Metric>>() {
            @Override
            public void success(List<Metric> metrics, Response response) {
                BusProvider.getInstance().post(new DidFetchPopularMetrics(metrics, null));
            }

            @Override
            public void failure(RestError error) {
                BusProvider.getInstance().post(new DidFetchPopularMetrics(null, new NumerousError(error)));
            }
        };
        
        mClient.popular(count, cb);
    }

    /**
     * Delete a Metric by Id
     * @param id Metric's id
     */
    public void delete(String id) {
        RestCallback<NoContent> cb = new RestCallback<NoContent>() {
            @Override
            public void success(NoContent noContent, Response response) {
                // A successful delete posts DidDeleteMetric with a null error and no id, so the
                // event only says that some delete succeeded.
                BusProvider.getInstance().post(new DidDeleteMetric(null));
            }

            @Override
            public void failure(RestError error) {
                BusProvider.getInstance().post(new DidDeleteMetric(new NumerousError(error)));
            }
        };
        mClient.delete(id, cb);
    }

    /**
     * Delete a Metric by Id
     * @param id Metric's id
     */
    public void delete(String id, RestCallback callback) {
        // The caller's callback receives the result directly and no DidDeleteMetric event is
        // posted; the raw RestCallback type leaves the response type unchecked.
        mClient.delete(id, callback);
    }

    /**
     * Blocks the calling thread and posts no event.
     */
    public NoContent deleteSync(String id) {
        return mClient.deleteSync(id);
    }

    /**
     * Followers of a Metric
     * @param metricId Metric's id
     */
    public void followers(String metricId) {

        RestCallback<List<UserSubscription>> cb = new RestCallback<List<UserSubscription>>() {
            @Override
            public void success(List<UserSubscription> userSubscriptions, Response response) {
                BusProvider.getInstance().post(new DidFetchMetricFollowers(userSubscriptions, null));
            }

            @Override
            public void failure(RestError error) {
                BusProvider.getInstance().post(new DidFetchMetricFollowers(null, new NumerousError(error)));
            }
        };
        // Always sends expand=user; callers of this method cannot change or omit it.
        mClient.followers(metricId, "user", cb);
    }

    /**
     * Metrics followed by a user
     * @param userId    user's id
     */
    public void metricsFollowedByUser(String userId) {

        RestCallback<UserFollowedMetrics> cb = new RestCallback<UserFollowedMetrics>() {
            @Override
            public void success(UserFollowedMetrics userFollowedMetrics, Response response) {
                BusProvider.getInstance().post(new DidFetchUserMetrics(userFollowedMetrics, null));
            }

            @Override
            public void failure(RestError error) {
                BusProvider.getInstance().post(new DidFetchUserMetrics(null, new NumerousError(error)));
            }
        };
        // No query options are sent; they are accepted only by metricsFollowedByUserSync.
        mClient.metricsFollowedByUser(userId, cb);
    }

    /**
     * Channels followed by a user
     * @param userId    user's id
     */
    public void channelsFollowedByUser(String userId) {

        RestCallback<UserFollowedChannels> cb = new RestCallback<UserFollowedChannels>() {
            @Override
            public void success(UserFollowedChannels userFollowedChannels, Response response) {
                BusProvider.getInstance().post(new DidFetchUserChannels(userFollowedChannels, null));
            }

            @Override
            public void failure(RestError error) {
                BusProvider.getInstance().post(new DidFetchUserChannels(null, new NumerousError(error)));
            }
        };
        mClient.channelsFollowedByUser(userId, cb);
    }

    /**
     * Search Metric by stock symbol
     * @param symbol stock symbol
     */
    public void searchStockSymbol(final String symbol) {

        RestCallback<Metric> cb = new RestCallback<Metric>() {

            @Override
            public void success(Metric metric, Response response) {
                // The searched symbol is echoed into the event on both paths, so a subscriber can
                // match a result or a failure to its query even when no metric came back.
                BusProvider.getInstance().post(new DidSearchStockSymbol(metric, symbol, null));
            }

            @Override
            public void failure(RestError error) {
                BusProvider.getInstance().post(new DidSearchStockSymbol(null, symbol, new NumerousError(error)));
            }
        };

        mClient.searchStockSymbol(symbol, cb);
    }

    /**
     * Update an existed metric data
     * @param metric Metric model
     */
    public void update(Metric metric) {
        // Delegates with a null tag, which is then carried unchanged into the posted event.
        update(metric, null);
    }

    public void update(Metric metric, final String tag) {

        RestCallback<Metric> cb = new RestCallback<Metric>() {
            @Override
            public void success(Metric metric, Response response) {
                // Posts the server's copy of the metric from the response, not the object that was
                // sent; the parameter shadows the outer metric.
                BusProvider.getInstance().post(new DidUpdateMetricProperties(metric, null, tag));
            }

            @Override
            public void failure(RestError error) {
                BusProvider.getInstance().post(new DidUpdateMetricProperties(null, new NumerousError(error), tag));
            }
        };

        HashMap<String,String> options = new HashMap<>();
        options.put("expand", "owner");

        // The metric's id fills the path and the whole object is the JSON body, so a null metric
        // fails here with a NullPointerException before any request is made.
        mClient.update(metric.id, metric, options, cb);
    }

    /**
     * Sends the same expand=owner request as update, but blocks and returns the server's metric
     * instead of posting an event.
     */
    public Metric updateSync(Metric metric) {
        HashMap<String,String> options = new HashMap<>();
        options.put("expand", "owner");

        return mClient.updateSync(metric.id, metric, options);
    }

    /**
     * Create a new metric
     * @param metricCreateBody Metric create body
     */
    public void create(MetricCreateBody metricCreateBody) {

        RestCallback<Metric> cb = new RestCallback<Metric>() {
            @Override
            public void success(Metric metric, Response response) {
                // Unlike the update event, DidCreateMetric is built without a tag.
                BusProvider.getInstance().post(new DidCreateMetric(metric, null));
            }

            @Override
            public void failure(RestError error) {
                BusProvider.getInstance().post(new DidCreateMetric(null, new NumerousError(error)));
            }
        };
        mClient.create(metricCreateBody, cb);
    }

    /**
     * Blocks the calling thread and returns the created metric as parsed from the response; no
     * event is posted.
     */
    public Metric createSync(MetricCreateBody metricCreateBody) {
        return mClient.createSync(metricCreateBody);
    }

}
