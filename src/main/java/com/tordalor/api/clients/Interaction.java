/*
 * Creates an interaction of a given kind, with author and comment text, on a metric, and deletes
 * one identified by a StreamItem; each outcome is posted as an event on the bus. Create posts
 * DidCreateInteractionOnStream, carrying the kind on both success and failure. Delete posts
 * DidDeleteInteraction, carrying the original item on both. Creation goes to a v2 path while
 * deletion uses v1.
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
import com.tordalor.events.DidCreateInteractionOnStream;
import com.tordalor.events.DidDeleteInteraction;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.client.Response;
import retrofit.http.Body;
import retrofit.http.DELETE;
import retrofit.http.POST;
import retrofit.http.Path;

public class Interaction {
    private static final String TAG = "Interaction";

    private InteractionSpecification mClient;
    private NumerousApplication mApplicationContext;

    public Interaction(Context context) {
        this.mApplicationContext = (NumerousApplication)context;

        RestAdapter restAdapter = NumerousRestAdapter.getInstance(this.mApplicationContext);

        this.mClient = restAdapter.create(InteractionSpecification.class);

    }

    /**
     * type is final so both callbacks can echo it in the event, letting subscribers tell which
     * kind of interaction finished even when the result is null.
     */
    public void create(String userId, String metricId, final String type, String comment) {
        RestCallback<StreamItem> callback = new RestCallback<StreamItem>() {
            @Override
            public void success(StreamItem result, Response response) {
                BusProvider.getInstance().post(new DidCreateInteractionOnStream(result, type, null));
            }

            @Override
            public void failure(RestError error) {
                BusProvider.getInstance().post(new DidCreateInteractionOnStream(null, type, new NumerousError(error)));
            }
        };

        // eventId is never set here and stays null.
        InteractionBody body = new InteractionBody();
        body.authorId = userId;
        body.commentBody = comment;
        body.kind = type;

        this.mClient.create(metricId, body, callback);

    }

    /**
     * The item supplies both the metric id and the interaction id. It is posted back unchanged on
     * success and failure, so subscribers can match the result to the item they asked to delete.
     */
    public void delete(final StreamItem item) {
        RestCallback<NoContent> callback = new RestCallback<NoContent>() {
            @Override
            public void success(NoContent result, Response response) {
                BusProvider.getInstance().post(new DidDeleteInteraction(item, null));
            }

            @Override
            public void failure(RestError error) {
                BusProvider.getInstance().post(new DidDeleteInteraction(item, new NumerousError(error)));
            }
        };

        this.mClient.delete(item.metricId, item.id, callback);
    }

    interface InteractionSpecification {
        @POST("/v2/metrics/{metricId}/interactions")
        void create(@Path("metricId") String metricId, @Body InteractionBody body, Callback<StreamItem> cb);

        @DELETE("/v1/metrics/{metricId}/interactions/{interactionId}")
        void delete(@Path("metricId") String metricId, @Path("interactionId") String interactionId, RestCallback<NoContent> cb);
    }

    /**
     * Used only as the request body; Gson serializes its public fields by name.
     */
    private class InteractionBody {
        public String authorId;
        public String kind;
        public String commentBody;
        public String eventId;
    }

}
