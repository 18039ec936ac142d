/*
 * Carries an HTTP status code and message text for a failed call; status 0 means no HTTP response
 * was received.
 */
package com.tordalor.api;

import retrofit.RetrofitError;

public class RestError {

    public String message;

    public int statusCode;

    public RestError() {
    }

    /**
     * Uses the Retrofit error's own message, not the response body as RestCallback does.
     */
    public RestError(RetrofitError error) {
        this(error.getMessage(),
                (error.getResponse() != null) ? error.getResponse().getStatus() : 0);
    }


    public RestError(String message, int statusCode) {
        this.message = message;
        this.statusCode = statusCode;
    }

    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf.append("Status=").append(this.statusCode);
        buf.append(", message=").append(this.message);

        return buf.toString();
    }
}
