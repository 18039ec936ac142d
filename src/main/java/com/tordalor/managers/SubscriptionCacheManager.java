/*
 * Stores the subscribed metrics as one JSON file named subscriptions in the app's files directory.
 * initialize must run first, since instance() returns null until it creates the singleton and sets
 * the file path. Each save overwrites the whole file with a version-stamped SubscriptionCache.
 * load reads it back synchronously and yields null for a missing, unreadable or newer-version
 * file. onPostCacheRead then posts that result, null included, on the bus.
 */
package com.tordalor.managers;

import android.content.Context;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.stream.JsonReader;
import com.tordalor.Constants;
import com.tordalor.api.models.Metric;
import com.tordalor.events.BusProvider;
import com.tordalor.events.DidLoadSubscriptionCache;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.List;

/**
 * Loads and saves the subscribed metrics to a file on disk.
 */
public class SubscriptionCacheManager {

    /**
     * The class name is 24 characters; trimming it to 23 keeps it within the tag length that older
     * Android log calls accept.
     */
    private static final String TAG = "SubscriptionCacheManager".substring(0, 23);
    private static final String CACHE_NAME = "subscriptions";
    private boolean mIsLoadingCache = false;

    private static SubscriptionCacheManager INSTANCE;

    public static SubscriptionCacheManager instance() {
        return INSTANCE;
    }

    private Context mContext;
    private File mCacheFile;

    private SubscriptionCacheManager() {}

    private SubscriptionCacheManager(Context context) {
        mContext = context;
    }

    /**
     * Later calls are ignored, so the first context and file path stay in place.
     */
    public static void initialize(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new SubscriptionCacheManager(context);
            INSTANCE.mCacheFile = new File(context.getFilesDir(), CACHE_NAME);
            Log.i(TAG, String.format("cache-file: %s", INSTANCE.mCacheFile.getAbsolutePath()));
        }
    }

    public static void shutdown() {
    }

    //  CACHE  //

    public void deleteCache() {
        if (mCacheFile != null) {
            Log.i(TAG, String.format("cache-delete: %s", mCacheFile.getAbsolutePath()));
            try {
                mCacheFile.delete();
            } catch (Exception e) {
                Log.i(TAG, "cache: failed to delete. "+ e.getMessage());
            }
        }
    }

    public SubscriptionCache load() {
        Log.i(TAG, "cache-load: start");
        long startMillis = System.currentTimeMillis();
        SubscriptionCache cache = readMetricsFromDisk();
        Log.i(TAG, String.format("cache-load: end in %d ms", System.currentTimeMillis() - startMillis));
        return cache;
    }

    public void onPostCacheRead(SubscriptionCache subscriptions) {
        mIsLoadingCache = false;
        BusProvider.getInstance().post(new DidLoadSubscriptionCache(subscriptions));
    }

    /**
     * Saves the metrics to disk; returns false when nothing was written.
     */
    public boolean saveSubscriptions(List<Metric> metrics) {
        // A null list returns false without touching the file; an empty list still writes a cache
        // with no metrics.
        if (metrics == null) {
            return false;
        }
        return writeMetricsToDisk(metrics);
    }

    private boolean writeMetricsToDisk(List<Metric> metrics) {
        FileOutputStream outputStream = null;
        try {
            Gson gson = NumerousGson.instance();
            SubscriptionCache cache = new SubscriptionCache();
            // The version stamp lets readMetricsFromDisk reject files written in a newer format.
            cache.version = Constants.SUBSCRIPTION_CACHE_VERSION;
            cache.metrics = metrics;     // subscription metrics
            String json = gson.toJson(cache);
            // Opening the stream truncates the old file, so each save replaces the cache rather
            // than appending to it.
            outputStream = new FileOutputStream(mCacheFile);
            outputStream.write(json.getBytes());
            // Closing here and again in finally is harmless, because the second close does
            // nothing.
            outputStream.close();
            return true;
        } catch (IOException e) {
            Log.i(TAG, e.getMessage());
        } finally {
            if (outputStream != null) {
                try {outputStream.close();} catch (Exception ignore) {}
            }
        }
        // Reached only after an IOException was caught and logged.
        return false;
    }

    private SubscriptionCache readMetricsFromDisk() {
        SubscriptionCache cache = null;
        FileInputStream inputStream = null;
        JsonReader reader = null;

        try {
            // A missing file yields null without any logging, which is the normal state before the
            // first save.
            if (mCacheFile.exists()) {
                Gson gson = NumerousGson.instance();
                inputStream = new FileInputStream(mCacheFile);
                reader = new JsonReader(new InputStreamReader(inputStream));
                cache = gson.fromJson(reader, SubscriptionCache.class);
                // caches written by a newer format version are discarded
                if (cache != null && cache.version > Constants.SUBSCRIPTION_CACHE_VERSION) {
                    // Deleting the file means later loads also return null until the next save
                    // writes the current version; equal or older versions pass through unchanged.
                    deleteCache();
                    cache = null;
                }
            }
        } catch (IOException e) {
            Log.i(TAG, e.getMessage());
        } catch (JsonParseException e) {
            // Malformed JSON leaves cache null, since the exception is thrown before the
            // assignment.
            Log.i(TAG, "cache: unreadable. " + e.getMessage());
        } finally {
            if (inputStream != null) {
                // Closing the reader also closes the stream under it, so whichever close runs
                // second has nothing left to close.
                try {inputStream.close();} catch (Exception ignore) {}
            }
            if (reader != null) {
                try { reader.close(); } catch (Exception ignored) {}
            }
        }
        return cache;
    }

}
