/*
 * Fetches the activity of one metric from three endpoints (stream, events and interactions)
 * through a proxy created from the shared adapter. Each asynchronous method converts its typed
 * response into a fresh models.MetricStream with copyFromStream and posts a DidFetchMetricStream
 * event. All three post the same event type, so the caller's tag is the only field that tells
 * their results apart. The Sync variants block the calling thread and return the raw response
 * lists without that conversion.
 */
package com.tordalor.api.clients;

import android.content.Context;

import com.tordalor.NumerousApplication;
import com.tordalor.api.NumerousError;
import com.tordalor.api.NumerousRestAdapter;
import com.tordalor.api.RestCallback;
import com.tordalor.api.RestError;
import com.tordalor.api.responses.StreamEventsList;
import com.tordalor.api.responses.StreamInteractionsList;
import com.tordalor.api.responses.StreamItemsList;
import com.tordalor.events.BusProvider;
import com.tordalor.events.DidFetchMetricStream;

import java.util.Map;

import retrofit.RestAdapter;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.QueryMap;

public class MetricStream {
    private static final String TAG = MetricStream.class.getSimpleName();

    private NumerousApplication mApplicationContext;
    private MetricStreamSpecification mClient;

    public MetricStream(Context context) {
        mApplicationContext = (NumerousApplication)context;

        // The shared adapter supplies the endpoint, headers and converter; this class configures
        // none of them.
        RestAdapter restAdapter = NumerousRestAdapter.getInstance(mApplicationContext);

        mClient = restAdapter.create(MetricStreamSpecification.class);
    }

    /**
     * The stream and interactions paths are v2 while events is v1, and only the interactions call
     * takes no query options.
     */
    interface MetricStreamSpecification {

        @GET("/v2/metrics/{metricId}/stream")
        void fetch(@Path("metricId") String metricId,
                   @QueryMap Map<String,String> options,
                   RestCallback<StreamItemsList> cb);

        @GET("/v2/metrics/{metricId}/stream")
        StreamItemsList fetchSync(@Path("metricId") String metricId,
                                  @QueryMap Map<String,String> options);

        @GET("/v2/metrics/{metricId}/interactions")
        void interactions(@Path("metricId") String metricId,
                          RestCallback<StreamInteractionsList> cb);

        @GET("/v1/metrics/{metricId}/events")
        void events(@Path("metricId") String metricId,
                    @QueryMap Map<String,String> options,
                    RestCallback<StreamEventsList> cb);

        @GET("/v1/metrics/{metricId}/events")
        StreamEventsList eventsSync(@Path("metricId") String metricId,
                                    @QueryMap Map<String,String> options);
    }

    public void fetch(String metricId, Map<String,String> options, final String tag){

        RestCallback<StreamItemsList> cb = new RestCallback<StreamItemsList>() {
            @Override
            public void success(StreamItemsList streamItemsList, Response response) {
                // The model is named in full because it has the same simple name as this client
                // class.
                com.tordalor.api.models.MetricStream stream = new com.tordalor.api.models.MetricStream();
                stream.copyFromStream(streamItemsList);
                // In each posted event exactly one of stream and error is non-null, and tag comes
                // second here, unlike DidUpdateMetricProperties, where the error precedes the tag.
                BusProvider.getInstance().post(new DidFetchMetricStream(stream, tag, null));
            }

            @Override
            public void failure(RestError error) {
                BusProvider.getInstance().post(new DidFetchMetricStream(null, tag, new NumerousError(error)));
            }
        };
        mClient.fetch(metricId,options, cb);
    }

    public void events(String metricId, Map<String,String> options, final String tag){

        RestCallback<StreamEventsList> cb = new RestCallback<StreamEventsList>() {
            @Override
            public void success(StreamEventsList streamEventsList, Response response) {
                com.tordalor.api.models.MetricStream stream = new com.tordalor.api.models.MetricStream();
                stream.copyFromStream(streamEventsList);
                BusProvider.getInstance().post(new DidFetchMetricStream(stream, tag, null));
            }

            @Override
            public void failure(RestError error) {
                BusProvider.getInstance().post(new DidFetchMetricStream(null, tag, new NumerousError(error)));
            }
        };
        mClient.events(metricId, options, cb);
    }

    /**
     * Runs the request on the calling thread and, under Retrofit's synchronous contract, throws
     * instead of returning on a network or HTTP failure, so it must stay off the Android main
     * thread.
     */
    public StreamItemsList fetchSync(String metricId, Map<String,String> options) {
        return mClient.fetchSync(metricId, options);
    }

    /**
     * Same blocking behaviour as fetchSync, applied to the v1 events endpoint.
     */
    public StreamEventsList eventsSync(String metricId, Map<String,String> options) {
        return mClient.eventsSync(metricId, options);
    }

    /**
     * Unlike fetch and events, this sends no query options; the response is converted and posted
     * the same way.
     */
    public void interactions(String metricId, final String tag){
        RestCallback<StreamInteractionsList> cb = new RestCallback<StreamInteractionsList>() {
            @Override
            public void success(StreamInteractionsList streamInteractionsList, Response response) {
                com.tordalor.api.models.MetricStream stream = new com.tordalor.api.models.MetricStream();
                stream.copyFromStream(streamInteractionsList);
                BusProvider.getInstance().post(new DidFetchMetricStream(stream, tag, null));
            }

            @Override
            public void failure(RestError error) {
                BusProvider.getInstance().post(new DidFetchMetricStream(null, tag, new NumerousError(error)));
            }
        };
        mClient.interactions(metricId, cb);
    }
}
