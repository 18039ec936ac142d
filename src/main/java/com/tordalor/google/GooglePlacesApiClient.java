/*
 * Runs Google Places text searches through a Retrofit interface and reports the outcome on the
 * event bus instead of returning it. The constructor reads the API key and endpoint from string
 * resources and builds the client once. search builds the query parameters and posts
 * DidFetchGooglePlaces when the call completes.
 */
package com.tordalor.google;

import android.content.Context;
import android.location.Location;
import android.util.Log;

import com.tordalor.NumerousApplication;
import com.tordalor.R;
import com.tordalor.events.BusProvider;
import com.tordalor.events.DidFetchGooglePlaces;

import java.util.HashMap;
import java.util.Map;

import retrofit.Callback;
import retrofit.RestAdapter;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.QueryMap;

public class GooglePlacesApiClient {

    private static final String TAG = "GooglePlacesApiClient";

    private String mApiKey;

    private RestAdapter mRestAdapter;

    private GooglePlacesApiClientSpecification mClient;

    private NumerousApplication mApplicationContext;

    public GooglePlacesApiClient(Context context) {
        // The context must be the NumerousApplication instance itself; any other Context throws
        // ClassCastException here.
        mApplicationContext = (NumerousApplication) context;
        mApiKey = mApplicationContext.getResources().getString(R.string.google_places_api_key);
        mRestAdapter = new RestAdapter.Builder()
                .setEndpoint(mApplicationContext.getString(R.string.google_places_endpoint))
                .build();
        mClient = mRestAdapter.create(GooglePlacesApiClientSpecification.class);
    }

    public void search(String query, Location location, int distance) {
        Callback<PlacesResults> callback = new Callback<PlacesResults>() {
            @Override
            public void success(PlacesResults placesResults, Response response) {
                BusProvider.getInstance().post(new DidFetchGooglePlaces(placesResults));
            }

            @Override
            public void failure(RetrofitError retrofitError) {
                Log.i(TAG, retrofitError.getMessage());
                // Failure posts a null result, so subscribers must treat null as a failed search.
                BusProvider.getInstance().post(new DidFetchGooglePlaces(null));
            }
        };
        Map<String, String> options = new HashMap<String, String>();
        options.put("query", query);
        options.put("key", mApiKey);
        // Without a location, the search has no location or radius and distance is ignored. With
        // one, latitude 40.5 and longitude -3.7 become location "40.5,-3.7", and distance is sent
        // as radius.
        if (location != null) {
            options.put("location", String.format("%s,%s", location.getLatitude(), location.getLongitude()));
            options.put("radius", String.valueOf(distance));
        }
        mClient.search(options, callback);
    }

    /**
     * Retrofit generates the implementation; the void return with a Callback makes each request
     * asynchronous.
     */
    interface GooglePlacesApiClientSpecification {

        @GET("/maps/api/place/textsearch/json")
        void search(@QueryMap Map<String, String> options, Callback<PlacesResults> callback);
    }
}
