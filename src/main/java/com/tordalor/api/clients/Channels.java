/*
 * Requests channel lists, single channels and channel tokens through the shared Retrofit adapter.
 * Each asynchronous result is reported by posting an event on the app's bus rather than being
 * returned. Each event carries either the result or a NumerousError built from the failure, with
 * the other left null. fetchSync is the exception: it hits the same list endpoint as fetchChannels
 * but returns the list directly on the calling thread.
 */
package com.tordalor.api.clients;

import android.content.Context;

import com.tordalor.NumerousApplication;
import com.tordalor.api.NumerousError;
import com.tordalor.api.NumerousRestAdapter;
import com.tordalor.api.RestCallback;
import com.tordalor.api.RestError;
import com.tordalor.api.models.Channel;
import com.tordalor.api.models.ChannelToken;
import com.tordalor.api.responses.ChannelList;
import com.tordalor.events.BusProvider;
import com.tordalor.events.DidFetchChannel;
import com.tordalor.events.DidFetchChannelList;
import com.tordalor.events.DidFetchChannelToken;

import java.util.Map;

import retrofit.RestAdapter;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Path;
import retrofit.http.QueryMap;

public class Channels {
    private static final String TAG = "Channels";

    private ChannelsSpecification mClient;
    private NumerousApplication mApplicationContext;

    /**
     * The context must be the NumerousApplication instance itself, since the cast fails for any
     * other Context such as an Activity.
     */
    public Channels(Context context) {
        this.mApplicationContext = (NumerousApplication)context;

        RestAdapter restAdapter = NumerousRestAdapter.getInstance(this.mApplicationContext);

        this.mClient = restAdapter.create(ChannelsSpecification.class);
    }

    /**
     * Query parameters are passed as given. Success posts DidFetchChannelList with the list;
     * failure posts it with a null list and the wrapped error.
     */
    public void fetchChannels(Map<String, String> queryMap) {
        RestCallback<ChannelList> callback = new RestCallback<ChannelList>() {
            @Override
            public void success(ChannelList result, Response response) {
                BusProvider.getInstance().post(new DidFetchChannelList(result, null));
            }

            @Override
            public void failure(RestError error) {
                BusProvider.getInstance().post(new DidFetchChannelList(null, new NumerousError(error)));
            }
        };

        this.mClient.fetchChannels(queryMap, callback);
    }

    public void fetchChannel(String channelId) {
        RestCallback<Channel> callback = new RestCallback<Channel>() {
            @Override
            public void success(Channel result, Response response) {
                BusProvider.getInstance().post(new DidFetchChannel(result, null));
            }

            @Override
            public void failure(RestError error) {
                BusProvider.getInstance().post(new DidFetchChannel(null, new NumerousError(error)));
            }
        };

        this.mClient.fetchChannel(channelId, callback);
    }

    /**
     * Blocks until the response arrives, and Retrofit throws RetrofitError on failure instead of
     * posting an event. Callers must catch that error and keep this call off the main thread.
     */
    public ChannelList fetchSync(Map<String, String> queryMap) {
        return this.mClient.fetchSync(queryMap);
    }

    /**
     * Same pattern as fetchChannel, posting DidFetchChannelToken with either the token or the
     * wrapped error.
     */
    public void fetchToken(String channelId) {
        RestCallback<ChannelToken> callback = new RestCallback<ChannelToken>() {
            @Override
            public void success(ChannelToken result, Response response) {
                BusProvider.getInstance().post(new DidFetchChannelToken(result, null));
            }

            @Override
            public void failure(RestError error) {
                BusProvider.getInstance().post(new DidFetchChannelToken(null, new NumerousError(error)));
            }
        };

        this.mClient.fetchToken(channelId, callback);
    }

    /**
     * Lists use the v2 path, while single channels and tokens use v1. Methods that take a callback
     * run asynchronously; the one returning a value runs synchronously.
     */
    interface ChannelsSpecification {
        @GET("/v2/channels")
        void fetchChannels(@QueryMap Map<String, String> params, RestCallback<ChannelList> callback);

        @GET("/v1/channels/{channelId}")
        void fetchChannel(@Path("channelId") String channelId, RestCallback<Channel> callback);

        @GET("/v2/channels")
        ChannelList fetchSync(@QueryMap Map<String, String> params);

        @GET("/v1/channels/{channelId}/token")
        void fetchToken(@Path("channelId") String channelId, RestCallback<ChannelToken> callback);
    }
}
