/*
 * Issues search requests for metrics, for users and for a weather metric near a coordinate,
 * through a proxy from the shared adapter. Each public method builds its query, sends it
 * asynchronously and reports through one bus event type per search, carrying either the payload or
 * a NumerousError. Some inputs are echoed into the events so results can be matched to the search
 * that produced them: the field for number searches, and the query only for successful people
 * searches.
 */
package com.tordalor.api.clients;

import android.content.Context;

import com.tordalor.NumerousApplication;
import com.tordalor.api.NumerousError;
import com.tordalor.api.NumerousRestAdapter;
import com.tordalor.api.RestCallback;
import com.tordalor.api.RestError;
import com.tordalor.api.models.Metric;
import com.tordalor.api.responses.SearchNumbersResult;
import com.tordalor.api.responses.SearchPeopleResult;
import com.tordalor.events.BusProvider;
import com.tordalor.events.DidSearchNumbers;
import com.tordalor.events.DidSearchPeople;
import com.tordalor.events.DidSearchWeatherMetrics;

import java.util.HashMap;
import java.util.Map;

import retrofit.RestAdapter;
import retrofit.client.Response;
import retrofit.http.GET;
import retrofit.http.Query;
import retrofit.http.QueryMap;

public class Search {

    private static final String TAG = Search.class.getSimpleName();

    private NumerousApplication mApplicationContext;
    private SearchSpecification mClient;

    public Search(Context context) {
        mApplicationContext = (NumerousApplication)context;

        RestAdapter restAdapter = NumerousRestAdapter.getInstance(mApplicationContext);
        mClient = restAdapter.create(SearchSpecification.class);
    }

    /**
     * The two text searches take a query map built by their callers, while the weather search
     * binds latitude and longitude as separate typed query parameters.
     */
    interface SearchSpecification {

        @GET("/v1/metrics/search")
        void searchNumbers(@QueryMap Map<String,String> options,
                           RestCallback<SearchNumbersResult> cb);

        @GET("/v1/users/search")
        void searchPeople(@QueryMap Map<String,String> options,
                          RestCallback<SearchPeopleResult> cb);

        @GET("/v1/metrics/weather/search")
        void searchAndSubscribeToWeatherMetricWithLatLng(
                @Query("lat") double lat,
                @Query("lon") double lon,
                RestCallback<Metric> cb);

    }

    /**
     * Search numbers on Numerous
     *
     * @param query  Search querry
     * @param field  Number field
     */
    public void searchNumbers(final String query, final String field) {

        // The field value goes both into the f query parameter and into the event, on success and
        // on failure alike.
        RestCallback<SearchNumbersResult> cb = new RestCallback<SearchNumbersResult>() {
            @Override
            public void success(SearchNumbersResult searchNumbersResult, Response response) {
                BusProvider.getInstance().post(new DidSearchNumbers(searchNumbersResult, field, null));
            }

            @Override
            public void failure(RestError error) {
                BusProvider.getInstance().post(new DidSearchNumbers(null, field, new NumerousError(error)));
            }
        };
        
        HashMap<String,String> options = new HashMap<String, String>();
        options.put("q", query);
        options.put("f",field);
        // expand=owner is always added to number searches; callers cannot turn it off.
        options.put("expand","owner");

        mClient.searchNumbers(options, cb);
    }

    /**
     * Search people on Numerous
     *
     * @param query  Search querry
     */
    public void searchPeople(final String query) {

        RestCallback<SearchPeopleResult> cb = new RestCallback<SearchPeopleResult>() {
            @Override
            public void success(SearchPeopleResult searchPeopleResult, Response response) {
                DidSearchPeople event = new DidSearchPeople(searchPeopleResult, null);
                // The query is attached only on success; the failure event below is built without
                // setting it.
                event.query = query;
                BusProvider.getInstance().post(event);
            }

            @Override
            public void failure(RestError error) {
                BusProvider.getInstance().post(new DidSearchPeople(null, new NumerousError(error)));
            }
        };
        
        HashMap<String,String> options = new HashMap<String, String>();
        // Only q is sent; unlike number searches, there is no field or expand parameter.
        options.put("q", query);

        mClient.searchPeople(options, cb);
    }


    /**
     * Search for weather Metric with Lat&Lng and subscribe
     *
     * @param lat latitude
     * @param lon longitude
     */
    public void searchAndSubscribeToWeatherMetricWithLatLng(double lat,
                                                    double lon ) {

        // The coordinates go out as the lat and lon query parameters of a GET, and the single
        // Metric in the response is posted as DidSearchWeatherMetrics; no coordinate range is
        // checked here.
        RestCallback<Metric> cb = new RestCallback<Metric>() {
            @Override
            public void success(Metric metric, Response response) {
                BusProvider.getInstance().post(new DidSearchWeatherMetrics(metric, null));
            }

            @Override
            public void failure(RestError error) {
                BusProvider.getInstance().post(new DidSearchWeatherMetrics(null, new NumerousError(error)));
            }
        };

        mClient.searchAndSubscribeToWeatherMetricWithLatLng(lat, lon, cb);
    }


}
