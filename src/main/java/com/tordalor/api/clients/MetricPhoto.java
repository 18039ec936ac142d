/*
 * Uploads a JPEG image as a metric's photo through a Retrofit client that this class builds with
 * its own adapter, unlike the other clients, which take the shared adapter from
 * NumerousRestAdapter.getInstance. The constructor wires a header interceptor and the HTTP client
 * held by the application object, then creates the interface proxy. uploadPhoto sends the file
 * asynchronously and reports the outcome only by posting a DidUpdateMetricProperties event on the
 * bus, which carries the caller's tag.
 */
package com.tordalor.api.clients;

import android.content.Context;

import com.tordalor.NumerousApplication;
import com.tordalor.api.NumerousError;
import com.tordalor.api.NumerousRestAdapter;
import com.tordalor.api.RestCallback;
import com.tordalor.api.RestError;
import com.tordalor.api.models.Metric;
import com.tordalor.events.BusProvider;
import com.tordalor.events.DidUpdateMetricProperties;

import java.io.File;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.client.Response;
import retrofit.converter.GsonConverter;
import retrofit.http.Multipart;
import retrofit.http.POST;
import retrofit.http.Part;
import retrofit.http.Path;
import retrofit.mime.TypedFile;

public class MetricPhoto {
    private static final String TAG = MetricPhoto.class.getSimpleName();

    private NumerousApplication mApplicationContext;
    private MetricPhotoSpecification mClient;
    private RestAdapter restAdapter;

    public MetricPhoto(Context context) {
        // The cast requires the passed context to be the NumerousApplication instance itself; any
        // other Context fails here with a ClassCastException.
        mApplicationContext = (NumerousApplication)context;


        // Retrofit runs the interceptor on every request, so all four header values, the
        // Authorization value included, are read again for each upload rather than fixed when this
        // object is built.
        RequestInterceptor requestInterceptor = new RequestInterceptor() {

            @Override
            public void intercept(RequestFacade request) {

                request.addHeader("Accept", "application/json");

                request.addHeader("User-Agent",
                    NumerousRestAdapter.userAgent(mApplicationContext));

                request.addHeader("X-App-Version",
                    NumerousRestAdapter.appVersion(mApplicationContext));

                request.addHeader("Authorization",
                    NumerousRestAdapter.authentication());

            }
        };


        restAdapter = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.NONE)
                .setEndpoint(NumerousRestAdapter.apiEndpoint(mApplicationContext))
                .setClient(new OkClient(mApplicationContext.getHttpClient()))
                .setRequestInterceptor(requestInterceptor)
                .setConverter(new GsonConverter(NumerousRestAdapter.getGson()))
                .build();

        mClient = restAdapter.create(MetricPhotoSpecification.class);
    }

    interface MetricPhotoSpecification {

        @Multipart
        @POST("/v1/metrics/{id}/photo")
        void uploadPhoto(
                @Path("id") String id,
                @Part("image") TypedFile file,
                RestCallback<Metric> cb
        );

    }

    public void uploadPhoto(Metric metric, File file){
        uploadPhoto(metric, file, null);
    }

    public void uploadPhoto(final Metric metric, final File file, final String tag){

        // The part is always labelled image/jpeg, whatever the file actually holds.
        TypedFile typedFile = new TypedFile("image/jpeg", file);

        RestCallback<Metric> cb = new RestCallback<Metric>() {
            @Override
            public void success(Metric metric, Response response) {
                // The metric posted is the one parsed from the response, which shadows the outer
                // method's metric argument.
                BusProvider.getInstance().post(new DidUpdateMetricProperties(metric, null, tag));
            }

            @Override
            public void failure(RestError error) {
                BusProvider.getInstance().post(new DidUpdateMetricProperties(null, new NumerousError(error), tag));
            }
        };
        mClient.uploadPhoto(metric.id, typedFile, cb);
    }
}
