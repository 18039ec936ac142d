/*
 * Holds the dashboard layout, a list of pages that each list metric ids in display order, along
 * with the badge metric id and the last fetched preferences, in one static instance. initialize
 * reads the layout from a compressed string in Settings, and saveToDiskSoon writes it back after a
 * short delay. pushToServer sends a cleaned, compressed copy on an AsyncTask; fetchFromServerSync
 * replaces the layout when the server sends pages. Three flags keep pushes and fetches from
 * overlapping and hold back pushes after a failed fetch.
 */
package com.tordalor.managers;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Log;

import com.tordalor.Settings;
import com.tordalor.api.NumerousError;
import com.tordalor.api.RestError;
import com.tordalor.api.clients.User;
import com.tordalor.api.models.Metric;
import com.tordalor.api.models.UserPreferences;
import com.tordalor.events.BusProvider;
import com.tordalor.events.DidSaveUserPreferencesToDisk;
import com.tordalor.events.ShowServerAlertError;
import com.tordalor.events.SortOrderPreferencesChanged;
import com.tordalor.util.ListRationalizer;
import com.tordalor.util.SortOrderUtil;
import com.tordalor.util.TextUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

import retrofit.RetrofitError;

public class SyncableAppSettings {

    private static final String TAG = "SyncableAppSettings";

    private static SyncableAppSettings INSTANCE = new SyncableAppSettings();
    public static SyncableAppSettings instance() {
        return INSTANCE;
    }

    private Context mContext;
    private User mUserClient;
    private Handler mHandler;
    private boolean mIsPushingToServer;
    private boolean mLastFetchFailed = false;
    private boolean mIsFetching = false;

    private List<List<String>> metricPageSorting;

    private String mAppBadgeMetricId;
    private UserPreferences mPreferences;
    private String mRawSortOrder;

    /**
     * Kept as one object so that removeCallbacks can cancel a pending save before a new one is
     * scheduled.
     */
    Runnable mSaveToDisk = new Runnable() {
        @Override
        public void run() {
            saveToDiskNow();
        }
    };

    /**
     * setContext must come first because it creates the Handler. The Handler attaches to the
     * calling thread's Looper, so this has to run on a thread that has one.
     */
    public static void initialize(Context context) {
        SyncableAppSettings.instance().setContext(context);
        SyncableAppSettings.instance().init();
    }

    public static void shutdown() {
        SyncableAppSettings.instance().reallyShutdown();
    }

    /**
     * Cancels any pending delayed save so it cannot run after shutdown, then clears the stored
     * sort order.
     */
    public void reallyShutdown() {
        if (mHandler != null) {
            mHandler.removeCallbacks(mSaveToDisk);
        }
        mHandler = null;
        metricPageSorting = null;
        Settings.setDashboardSortOrder(null);
    }

    public void setContext(Context context) {
        mContext = context;
        mUserClient = new User(mContext);
        mHandler = new Handler();
    }

    public void init() {
        Log.i(TAG, "page sync prefs: init");
        mRawSortOrder = Settings.getDashboardSortOrder();
        if (!TextUtil.isBlank(mRawSortOrder)) {
            List<List<String>> expandedPrefs = SortOrderUtil.expandAndReturn(mRawSortOrder);
            Log.i(TAG, String.format("page syncing: %d pages in prefs", expandedPrefs.size()));
            // An empty decoded layout still gets one empty page, so after init there is always a
            // page 0.
            if (expandedPrefs.isEmpty()) {
                expandedPrefs.add(0, new ArrayList<String>());
            }
            metricPageSorting = expandedPrefs;
        } else {
            Log.i(TAG, "page syncing: *** no pages read from prefs");
            metricPageSorting = new ArrayList<List<String>>(8);
            metricPageSorting.add(0, new ArrayList<String>());
        }
    }

    public void saveToDiskNow() {
        Log.i(TAG, "** saveToDiskNow");
        String compressed = SortOrderUtil.compress(metricPageSorting);
        Settings.setDashboardSortOrder(compressed);
        BusProvider.getInstance().post(new DidSaveUserPreferencesToDisk());
    }

    /**
     * Debounced: each call cancels the pending save and schedules a new one 1500 ms later. Calls
     * at 0 ms and 1000 ms therefore give a single write near 2500 ms. Does nothing once the layout
     * has been cleared.
     */
    public void saveToDiskSoon() {
        if (metricPageSorting != null) {
            Log.i(TAG, "*** saveToDiskSoon");
            mHandler.removeCallbacks(mSaveToDisk);
            mHandler.postDelayed(mSaveToDisk, 1500);
        }
    }


    //  SORTING  //

    public List<List<String>> getMetricPageSorting() {
        return metricPageSorting;
    }

    public void setMetricPageSorting(List<List<String>> pageSorting) {
        synchronized (this) {
            metricPageSorting = pageSorting;
        }
    }

    public void removeMetricUIDsNotInArray(List<String> ids) {
        // An empty id list returns early, so it never clears every page.
        if (ids.isEmpty()) {
            return;
        }
        synchronized (this) {
            for (ListIterator<List<String>> it = metricPageSorting.listIterator(); it.hasNext(); ) {
                List<String> page = it.next();
                // Ids are gathered first and removed after the loop, since removing from a list
                // while a for-each loop iterates it would throw. Pages left empty stay in place;
                // page [a, b, c] with ids [a, c] becomes [a, c].
                List<String> uidsToRemove = new ArrayList<>();
                for (String uid : page) {
                    if (!ids.contains(uid)) {
                        Log.i(TAG, String.format("sync: removing %s", uid));
                        uidsToRemove.add(uid);
                    }
                }
                page.removeAll(uidsToRemove);
            }
        }
    }

    public int[] getPageSortForMetricId(String uID, int defaultPage, int defaultPosition) {
        // Scans pages in order and returns {page, position} of the first match, or {-1, -1} when
        // the id is on no page; for [[a], [b, c]] and c, the result is {1, 1}.
        final int[] pageAndPosition = new int[]{-1,-1};
        synchronized (this) {
            for (int i = 0; i < metricPageSorting.size(); i++) {
                List<String> uids = metricPageSorting.get(i);
                int pos = uids.indexOf(uID);
                if (pos != -1) {
                    pageAndPosition[0] = i;
                    pageAndPosition[1] = pos;
                    break;
                }
            }
        }
        return pageAndPosition;
    }

    public List<String> sortPageAtIndex(int index) {
        // Returns the live page list, or null when index is at or past the page count.
        List<String> ids = null;
        synchronized (this) {
            if (index < metricPageSorting.size()) {
                ids = metricPageSorting.get(index);
            }
        }
        return ids;
    }

    public boolean setPageAtIndex(List<String> ids, int index) {
        // Only replaces an existing page and never appends: with two pages, index 2 returns false.
        if (hasPage(index)) {
            metricPageSorting.set(index, ids);
            return true;
        } else {
            return false;
        }
    }

    public boolean hasPage(int pageIndex) {
        return metricPageSorting.size() > pageIndex;
    }


    //  UTILS  //

    // TODO: implement
    public void pushMeasurementSystemIfNecessary() throws NoSuchMethodException {
        throw new NoSuchMethodException("not implemented, yet");
    }

    public void userDidSignOut() {
        metricPageSorting = null;
        // Drops the layout and the shared instance, so instance() returns null from here on.
        INSTANCE = null;
    }

    public void didDeleteMetric(Metric metric) {
        synchronized (this) {
            // Clears the badge only when the deleted metric is the badge metric.
            if (mAppBadgeMetricId != null && mAppBadgeMetricId.equals(metric.id)) {
                mAppBadgeMetricId = null;
            }
        }
    }

    //  SYNC  //

    public void pushToServer() {
        // mLastFetchFailed is set by a failed fetch and cleared only by a fetch that returns a
        // non-blank sort order, so pushes stay off until then.
        if (mLastFetchFailed) {
            Log.i(TAG, "*** skipping push because the last fetchChannels failed");
        } else {
            synchronized (this) {
                // Only one push runs at a time; the flag is cleared in onPostExecute whether or
                // not the request worked.
                if (!mIsPushingToServer) {
                    if (metricPageSorting.isEmpty()) {
                        Log.i(TAG, "*** trying to push empty pages to the server");
                    } else {

                        Log.i(TAG, String.format("page syncing: %d pages before fixing", metricPageSorting.size()));
                        // The layout is cleaned by ListRationalizer before sending, and nothing is
                        // sent if the cleaned copy has no pages.
                        List<List<String>> fixedSort = ListRationalizer.cleanUpTwoDimensionalList(metricPageSorting);
                        Log.i(TAG, String.format("page syncing: %d pages after fixing", fixedSort.size()));
                        if (fixedSort.isEmpty()) {
                            Log.i(TAG, "*** trying to push empty pages to the server");
                        } else {
                            mIsPushingToServer = true;
                            PushToServerTask task = new PushToServerTask(this, SortOrderUtil.compress(fixedSort));
                            task.execute();
                        }
                    }
                }
            }
        }
    }

    private void didPushToServer() {
        Log.i(TAG, "didPushToServer");
        mIsPushingToServer = false;
    }

    /**
     * Sends the sort order on a worker thread. A RetrofitError is logged and yields null; the
     * returned preferences are never applied, and only the push flag is reset.
     */
    private static class PushToServerTask extends AsyncTask<Void, Void, UserPreferences> {

        private SyncableAppSettings mCaller;
        private String newSortOrder;

        private PushToServerTask(SyncableAppSettings caller, String newSortOrder) {
            mCaller = caller;
            this.newSortOrder = newSortOrder;
        }

        @Override
        protected UserPreferences doInBackground(Void... params) {
            UserPreferences prefs = null;
            try {
                User userClient = new User(mCaller.mContext);
                prefs = userClient.updateSortOrderSync(Settings.getUserId(), newSortOrder);
            } catch (RetrofitError e) {
                Log.e(TAG, "page syncing: push of sort order failed", e);
            }
            return prefs;
        }

        @Override
        protected void onPostExecute(UserPreferences prefs) {
            super.onPostExecute(prefs);
            mCaller.didPushToServer();
        }
    }

    /**
     * Runs the request on the calling thread. Returns null without a request when a fetch is
     * already running. Otherwise it returns whatever the server sent, even a blank sort order that
     * is not applied.
     */
    public UserPreferences fetchFromServerSync() {
        UserPreferences prefs = null;
        if (mIsFetching) {
            // a fetch is already running
        } else {
            mIsFetching = true;
            try {
                prefs = mUserClient.fetchPreferencesSync(Settings.getUserId());
                if (prefs == null || TextUtil.isBlank(prefs.sortOrder)) {
                    Log.i(TAG, "page syncing: *** got null from user-prefs fetchChannels");
                } else {
                    mPreferences = prefs;
                    mLastFetchFailed = false;
                    // The change event is posted before the new pages are stored below.
                    if (!mPreferences.sortOrder.equals(mRawSortOrder)) {
                        BusProvider.getInstance().post(new SortOrderPreferencesChanged());
                    }
                    mPreferences.expandSortOrder();
                    // If the sort order expands to no pages, the old layout, badge id and
                    // mRawSortOrder are kept, so a later fetch of the same string posts the change
                    // event again.
                    if (mPreferences.expandedSortOrder.size() > 0) {
                        Log.i(TAG, String.format("page syncing: *** %d pages sent from server", mPreferences.expandedSortOrder.size()));
                        // set up class field
                        metricPageSorting = new ArrayList<>(mPreferences.expandedSortOrder);
                        mAppBadgeMetricId = mPreferences.badgeMetricId;
                        mRawSortOrder = mPreferences.sortOrder;
                    }
                }
            } catch (RetrofitError e) {
                // Marks the fetch as failed, which blocks pushes, and shows an alert. The finally
                // block clears mIsFetching on every path, so a later call can fetch again.
                mLastFetchFailed = true;
                NumerousError error = new NumerousError(new RestError(e));
                BusProvider.getInstance().post(new ShowServerAlertError(error));
            } finally {
                mIsFetching = false;
            }
        }
        return prefs;
    }

}
