/*
 * Turns Retrofit failures into a RestError that holds the raw response body as its message plus
 * the HTTP status, then passes it to the subclass's failure(RestError); subclasses still supply
 * success.
 */
package com.tordalor.api;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.TypedByteArray;

public abstract class RestCallback<T> implements Callback<T>{
    @Override
    public void failure(RetrofitError error) {
        String body = null;
        // Status stays 0 and body stays null when the error carries no HTTP response, as for
        // network failures.
        int status = 0;

        Response response = error.getResponse();
        if (response != null) {
            status = response.getStatus();

            TypedByteArray data = (TypedByteArray)response.getBody();
            if (data != null) {
                body = new String(data.getBytes());
            }
        }

        failure(new RestError(body, status));
    }

    public abstract void failure(RestError error);
}
