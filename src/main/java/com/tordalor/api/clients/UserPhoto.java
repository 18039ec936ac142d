/*
 * Uploads a user's profile photo to the API and reports the outcome as an event on the shared bus.
 * The constructor builds a Retrofit adapter whose interceptor adds accept, user-agent, app-version
 * and authorization headers to every request, then creates a client from the multipart upload
 * interface. upload wraps the file as a JPEG part and hands Retrofit a callback, so the call
 * returns at once and the result arrives later as a DidUpdateProfilePhoto event.
 */
package com.tordalor.api.clients;

import android.content.Context;

import com.tordalor.NumerousApplication;
import com.tordalor.api.NumerousError;
import com.tordalor.api.NumerousRestAdapter;
import com.tordalor.api.RestCallback;
import com.tordalor.api.RestError;
import com.tordalor.api.models.ServerUser;
import com.tordalor.events.BusProvider;
import com.tordalor.events.DidUpdateProfilePhoto;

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

public class UserPhoto {

    private static final String TAG = "UserPhoto";

    private RestAdapter restAdapter;
    private UserPhotoSpecification mClient;
    private NumerousApplication mApplicationContext;

    interface UserPhotoSpecification {

        @Multipart
        @POST("/v1/users/{userId}/photo")
        void upload(@Path("userId") String userId,
                    @Part("image") TypedFile file,
                    RestCallback<ServerUser> cb);
    }

    /**
     * The context is cast to NumerousApplication, so passing any other Context type throws
     * ClassCastException; the application also supplies the HTTP client and the endpoint.
     */
    public UserPhoto(Context appContext) {
        mApplicationContext = (NumerousApplication) appContext;

        RequestInterceptor requestInterceptor = new RequestInterceptor() {
            // Runs for each request, so the header values, including authorization, are read at
            // send time rather than fixed when the adapter is built.
            @Override
            public void intercept(RequestFacade request) {
                request.addHeader("Accept", "application/json");
                request.addHeader("User-Agent", NumerousRestAdapter.userAgent(mApplicationContext));
                request.addHeader("X-App-Version", NumerousRestAdapter.appVersion(mApplicationContext));
                request.addHeader("Authorization", NumerousRestAdapter.authentication());
            }
        };

        restAdapter = new RestAdapter.Builder()
                .setLogLevel(RestAdapter.LogLevel.BASIC)
                .setEndpoint(NumerousRestAdapter.apiEndpoint(mApplicationContext))
                .setClient(new OkClient(mApplicationContext.getHttpClient()))
                .setRequestInterceptor(requestInterceptor)
                .setConverter(new GsonConverter(NumerousRestAdapter.getGson()))
                .build();

        mClient = restAdapter.create(UserPhotoSpecification.class);
    }

    public void upload(String userId, File image) {
        // The part is always labelled image/jpeg, whatever the file actually holds.
        TypedFile imageFile = new TypedFile("image/jpeg", image);

        // Exactly one of the event's two fields is set: the updated server user on success, or the
        // wrapped RestError on failure.
        RestCallback<ServerUser> callback = new RestCallback<ServerUser>() {
            @Override
            public void success(ServerUser serverUser, Response response) {
                BusProvider.getInstance().post(new DidUpdateProfilePhoto(serverUser, null));
            }

            @Override
            public void failure(RestError restError) {
                BusProvider.getInstance().post(new DidUpdateProfilePhoto(null, new NumerousError(restError)));
            }
        };
        mClient.upload(userId, imageFile, callback);
    }
}
