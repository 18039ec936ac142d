/*
 * Sets up process-wide services when the app starts: crash reporting, Facebook, Twitter through
 * Fabric, Flurry analytics, a shared OkHttp client with a disk cache, the app's singleton stores
 * and a Picasso image loader. The client and Picasso live in static fields, so the instance
 * accessors always hand back the same objects. onCreate builds the client first, then the stores,
 * then Picasso, because Picasso is built from a clone of that client and signs requests with the
 * API key held by Settings.
 */
package com.tordalor;

import android.app.Application;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.util.Base64;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.facebook.FacebookSdk;
import com.flurry.android.FlurryAgent;
import com.tordalor.datasources.SubscriptionDataSource;
import com.tordalor.managers.ChannelManager;
import com.tordalor.managers.MetricsManager;
import com.tordalor.managers.SubscriptionCacheManager;
import com.tordalor.managers.SyncableAppSettings;
import com.tordalor.managers.UserManager;
import com.tordalor.util.EncryptionUtil;
import com.squareup.okhttp.Cache;
import com.squareup.okhttp.Interceptor;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;
import com.squareup.picasso.OkHttpDownloader;
import com.squareup.picasso.Picasso;
import com.twitter.sdk.android.Twitter;
import com.twitter.sdk.android.core.TwitterAuthConfig;

import io.fabric.sdk.android.Fabric;

import java.io.File;
import java.io.IOException;

public class NumerousApplication extends Application {
    private static final String TAG = "NumerousApplication";

    private static Picasso picasso;
    private static OkHttpClient client;

    @Override
    public void onCreate() {
        super.onCreate();

        Crashlytics.start(this);
        FacebookSdk.sdkInitialize(getApplicationContext());
        FacebookSdk.setIsDebugEnabled(false);

        String twitterConsumerKey = EncryptionUtil.getTwitterConsumerKey(getApplicationContext());
        String twitterConsumerSecret = EncryptionUtil.getTwitterConsumerSecret(getApplicationContext());

        TwitterAuthConfig authConfig = new TwitterAuthConfig(twitterConsumerKey, twitterConsumerSecret);
        Fabric.with(this, new Twitter(authConfig));

        FlurryAgent.setLogEnabled(false);
        FlurryAgent.setCaptureUncaughtExceptions(false);
        FlurryAgent.init(this, getResources().getString(R.string.flurry_api_key));

        // Must run before initializePicasso, which clones this client and would fail on a null
        // field.
        configureHttpCache();

        // Settings has to be initialized here, before initializePicasso reads the user's API key
        // from it.
        initializeStores();
        initializePicasso();
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Installed in attachBaseContext so classes from secondary dex files can load before
        // onCreate runs.
        MultiDex.install(this);
    }

    public Picasso getPicasso() {
        return picasso;
    }

    public void initializeStores() {
        Settings.initialize(getApplicationContext());
        ChannelManager.initialize(getApplicationContext());
        SyncableAppSettings.initialize(getApplicationContext());
        SubscriptionCacheManager.initialize(getApplicationContext());
        MetricsManager.initialize(getApplicationContext());
        SubscriptionDataSource.initialize(getApplicationContext());
        UserManager.initialize(getApplicationContext());
    }

    /**
     * Call after sign-in: the interceptor captures the key once, so Picasso must be rebuilt to
     * send a newly stored one.
     */
    public void onPostAuthentication() {
        initializePicasso();
    }

    private void initializePicasso() {
        // Read once when Picasso is built; if no key is stored, String.format writes "null:" into
        // the header.
        final String apiKey = Settings.getUserApiKey();
        OkHttpClient client = getHttpClient().clone();
        client.interceptors().add(new Interceptor() {
            @Override
            public Response intercept(Chain chain) throws IOException {
                Request originalRequest = chain.request();
                // Drops any existing Authorization so each request carries one Basic header: the
                // key as user name with an empty password. For example, key abc gives "abc:" and
                // the header "Basic YWJjOg==". NO_WRAP keeps the encoded value on one line.
                Request.Builder newBuilder = originalRequest.newBuilder().removeHeader("Authorization");
                String authString = String.format("%s:", apiKey);
                String authStringEnc = Base64.encodeToString(authString.getBytes(), Base64.NO_WRAP);

                Request updatedRequest = newBuilder.addHeader("Authorization", "Basic " + authStringEnc).build();

                return chain.proceed(updatedRequest);
            }
        });

        Picasso.Builder builder = new Picasso.Builder(getApplicationContext());
        picasso = builder.downloader(new OkHttpDownloader(client)).build();
    }

    public OkHttpClient getHttpClient() {
        return client;
    }

    private void configureHttpCache() {
        // Assigned before the try, so if the cache can't be set up the client is still usable,
        // only without a disk cache.
        client = new OkHttpClient();

        try {
            File baseDirectory = getApplicationContext().getCacheDir();

            Log.i(TAG, "Cache: " + baseDirectory.getAbsolutePath());

            // 100MB HTTP cache
            Cache cache = new Cache(baseDirectory, Constants.CACHE_MAX_SIZE);
            client.setCache(cache);
        } catch (Exception e) {
            Log.d(TAG, "Error configuring cache!: " + e.getMessage());
        }
    }
}
