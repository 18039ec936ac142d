/*
 * Adds and deletes value events on a metric. The asynchronous create and delete post
 * DidUpdateMetricValue and DidDeleteEvent on the bus, each with either a result or a
 * NumerousError. createSync posts to the same endpoint as create but returns the created
 * StreamItem on the calling thread. Values travel as BigDecimal inside CreateEventBody.
 */
package com.tordalor.api.clients;

import android.content.Context;

import com.tordalor.NumerousApplication;
import com.tordalor.api.NumerousError;
import com.tordalor.api.NumerousRestAdapter;
import com.tordalor.api.RestCallback;
import com.tordalor.api.RestError;
import com.tordalor.api.models.StreamItem;
import com.tordalor.api.responses.NoContent;
import com.tordalor.events.BusProvider;
import com.tordalor.events.DidDeleteEvent;
import com.tordalor.events.DidUpdateMetricValue;

import java.math.BigDecimal;

import retrofit.RestAdapter;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.POST;
import retrofit.http.Path;

public class MetricEvent {
    private static final String TAG = "MetricEvent";

    private MetricEventSpecification mClient;
    private NumerousApplication mApplicationContext;

    public MetricEvent(Context context) {
        this.mApplicationContext = (NumerousApplication)context;

        RestAdapter restAdapter = NumerousRestAdapter.getInstance(this.mApplicationContext);

        this.mClient = restAdapter.create(MetricEventSpecification.class);
    }

    /**
     * The same StreamItem is posted back on both outcomes so subscribers know which event the
     * result belongs to; its metricId and id build the path.
     */
    public void delete(final StreamItem item) {
        RestCallback<NoContent> callback = new RestCallback<NoContent>() {
            @Override
            public void success(NoContent result, Response response) {
                BusProvider.getInstance().post(new DidDeleteEvent(item, null));
            }

            @Override
            public void failure(RestError error) {
                BusProvider.getInstance().post(new DidDeleteEvent(item, new NumerousError(error)));
            }
        };

        this.mClient.delete(item.metricId, item.id, callback);
    }

    /**
     * On success the event carries the server's StreamItem for the new value; on failure it
     * carries null and the wrapped error.
     */
    public void create(String metricId, BigDecimal value){
        RestCallback<StreamItem> callback = new RestCallback<StreamItem>() {
            @Override
            public void success(StreamItem result, Response response) {
                BusProvider.getInstance().post(new DidUpdateMetricValue(result, null));
            }

            @Override
            public void failure(RestError error) {
                BusProvider.getInstance().post(new DidUpdateMetricValue(null, new NumerousError(error)));
            }
        };

        CreateEventBody body = new CreateEventBody();
        body.value = value;

        this.mClient.create(metricId, body, callback);
    }


    /**
     * Blocks until the server replies, and failures surface as a thrown RetrofitError rather than
     * an event, so this call belongs off the main thread.
     */
    public StreamItem createSync(String metricId, BigDecimal value) {
        CreateEventBody body = new CreateEventBody();
        body.value = value;

        return this.mClient.createSync(metricId, body);
    }

    /**
     * BigDecimal keeps the exact decimal given, so 0.1 is sent as 0.1 rather than as a rounded
     * binary double.
     */
    public static class CreateEventBody {
        public BigDecimal value;
    }

    /**
     * create and createSync share one endpoint; only the presence of the callback parameter
     * decides whether Retrofit runs the call asynchronously.
     */
    interface MetricEventSpecification {
        @POST("/v1/metrics/{metricId}/events")
        void create(@Path("metricId") String metricId, @Body CreateEventBody body, RestCallback<StreamItem> callback);

        @POST("/v1/metrics/{metricId}/events")
        StreamItem createSync(@Path("metricId") String metricId, @Body CreateEventBody body);

        @DELETE("/v1/metrics/{metricId}/events/{eventId}")
        void delete(@Path("metricId") String metricId, @Path("eventId") String eventId, RestCallback<NoContent> cb);
    }

}
