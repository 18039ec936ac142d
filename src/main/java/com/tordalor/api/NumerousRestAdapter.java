/*
 * Builds and caches one Retrofit RestAdapter that converts JSON through NumerousGson and sends
 * over the application's HTTP client. Every request passes through an interceptor that adds JSON
 * content headers, a user agent, an app version and a Basic Authorization header built from the
 * stored user API key. reset drops the cache so the next getInstance builds a fresh adapter.
 */
package com.tordalor.api;

import android.util.Base64;

import com.google.gson.Gson;
import com.tordalor.NumerousApplication;
import com.tordalor.R;
import com.tordalor.Settings;
import com.tordalor.managers.NumerousGson;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;
import retrofit.converter.GsonConverter;

public class NumerousRestAdapter {
    /**
     * Built lazily by getInstance and cleared by reset.
     */
    private static RestAdapter instance;

    private static Gson gson;

    /**
     * Endpoint and client are fixed when the adapter is built, so they change only after a reset;
     * the auth header needs no reset because it is read per request.
     */
    public static void reset() {
        instance = null;
    }

    /**
     * The application passed on the first call is captured by the interceptor and used for the
     * endpoint; the arguments of later calls are ignored until reset.
     */
    public static RestAdapter getInstance(final NumerousApplication mApplication) {
        if (instance == null) {
            // Runs for every request, so the headers reflect the API key stored at send time, not
            // at build time.
            RequestInterceptor interceptor = new RequestInterceptor() {
                @Override
                public void intercept(RequestFacade request) {
                    request.addHeader("Content-Type", "application/json; charset=utf-8");
                    request.addHeader("Accept", "application/json");
                    request.addHeader("User-Agent", userAgent(mApplication));
                    request.addHeader("X-App-Version", appVersion(mApplication));
                    request.addHeader("Authorization", authentication());
                }
            };

            instance = new RestAdapter.Builder()
                    .setLogLevel(RestAdapter.LogLevel.BASIC)
                    .setEndpoint(apiEndpoint(mApplication))
                    .setClient(new OkClient(mApplication.getHttpClient()))
                    .setRequestInterceptor(interceptor)
                    .setConverter(new GsonConverter(getGson()))
                    .build();
        }

        return instance;
    }

    /**
     * Builds HTTP Basic credentials with the API key as user name and an empty password. For
     * example, key abc becomes abc:, encoded as YWJjOg==, giving Basic YWJjOg==. Returns null when
     * no key is stored; NO_WRAP keeps the value on one line with no trailing newline.
     */
    public static String authentication() {
        String userApiKey = Settings.getUserApiKey();

        String auth = null;

        if (userApiKey != null) {
            String key = userApiKey + ":";
            String base64key = Base64.encodeToString(key.getBytes(), Base64.NO_WRAP);
            auth = String.format("Basic %s", base64key);
        }

        return auth;
    }

    public static Gson getGson() {
        return NumerousGson.instance();
    }

    public static final String apiEndpoint(NumerousApplication mApplication) {
        return mApplication.getString(R.string.api_endpoint);
    }

    public static String appVersion(NumerousApplication mApplication) {
        // Ignores the application and always returns 16.
        return String.valueOf(16);
    }

    /**
     * A user_agent string of Name gives Name/16.
     */
    public static String userAgent(NumerousApplication mApplication) {
        String userAgent = mApplication.getString(R.string.user_agent);

        return String.format("%s/%s", userAgent, appVersion(mApplication));
    }
}
