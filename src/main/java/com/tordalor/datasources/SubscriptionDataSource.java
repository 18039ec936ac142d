/*
 * Keeps the user's followed metrics arranged as an ordered list of pages, each page an ordered
 * list of metric id strings, behind one shared instance. The pages start from the sorting stored
 * in SyncableAppSettings when initialize runs. They change through page and index edits, through
 * updateWithIds against a set of ids, and through syncSortOrdering against a server ordering. They
 * are written back with savePagesAndSyncToDiskSoon or Now and pushed with pushToServer, and bus
 * events from MetricsManager add or remove ids. Many edits run under synchronized(this), while the
 * ReentrantLock exposed by lock and unlock is a separate lock that only setContext creates.
 */
package com.tordalor.datasources;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.tordalor.api.models.Metric;
import com.tordalor.api.models.MetricValue;
import com.tordalor.events.BusProvider;
import com.tordalor.events.MetricRemovedFromDataSource;
import com.tordalor.events.MetricsManagerAddedMetrics;
import com.tordalor.events.MetricsManagerChangedMetric;
import com.tordalor.events.MetricsManagerRemovedMetrics;
import com.tordalor.managers.MetricsManager;
import com.tordalor.managers.SyncableAppSettings;
import com.tordalor.util.CollectionsUtil;
import com.tordalor.util.SyncSortOrderingResult;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.ListIterator;
import java.util.Set;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

import org.joda.time.DateTime;

public class SubscriptionDataSource {

    /**
     * Carries the indexes of pages changed by updateWithIds; the set starts empty, so no changed
     * page gives an empty set rather than null.
     */
    public static class UpdateWithIdsResult {
        public Set<Integer> changedPages;

        public UpdateWithIdsResult() {
            changedPages = new HashSet<Integer>();
        }

        @Override
        public String toString() {
            StringBuilder buf = new StringBuilder();
            buf.append(", changedPages=[").append(CollectionsUtil.join(changedPages, ", ")).append("]");
            return buf.toString();
        }

    }

    /**
     * Result of removeUnknownMetricUIDs: returnArray holds the kept ids in input order and
     * foundOrphans tells whether any id was dropped. Example: input [a, x, b] with subscribed [a,
     * b] gives returnArray [a, b] and foundOrphans true.
     */
    public static class RemoveUnknownMetricIDSResult {

        public List<String> returnArray;
        public boolean foundOrphans;

        public RemoveUnknownMetricIDSResult() {
            returnArray = new ArrayList<String>();
            foundOrphans = false;
        }

    }

    private static final String TAG = "SubscriptionDataSource";

    private Context mContext;
    /**
     * Built with the private constructor, so mContext, mLock and mPages stay null until initialize
     * runs setContext on it; the public constructor builds a separate instance that instance()
     * never returns.
     */
    private static SubscriptionDataSource INSTANCE = new SubscriptionDataSource();

    /**
     * Index of the page new metrics go to; it is reset or shifted only by syncSortOrdering,
     * reorganizePages and subtractFromCurrentPage.
     */
    private int mCurrentPage;
    private DateTime mLastRefreshDate;
    private List<List<String>> mPages; // pages[index i][contains metricIds]
    private HashSet<String> metricIds = new HashSet<String>();
    private ReentrantLock mLock;

    private SubscriptionDataSource() {        
    }

    public SubscriptionDataSource(Context context) {
        setContext(context);
    }

    public static void initialize(Context context) {
        instance().setContext(context);
    }

    private void setContext(Context context) {
        mContext = context;
        mLock = new ReentrantLock();
        List<List<String>> stored = SyncableAppSettings.instance().getMetricPageSorting();
        mPages = stored == null ? new ArrayList<List<String>>() : new ArrayList<List<String>>(stored);
        BusProvider.getInstance().register(this);
    }

    public static SubscriptionDataSource instance() {
        return INSTANCE;
    }

    // Drops the pages and unregisters from the bus; the data source is unusable afterwards.
    public void reallyShutdown() {
        mPages = null;
        BusProvider.getInstance().unregister(this);
    }

    public static void shutdown() {
        instance().reallyShutdown();
    }

    /**
     * A negative pageIndex also returns true once any page exists, and mPages.get then throws;
     * after reallyShutdown it returns false for every index.
     */
    public boolean hasPage(int pageIndex) {
        return mPages != null && mPages.size() > pageIndex;
    }

    public int currentPage() {
        return mCurrentPage;
    }

    /**
     * No lower bound is applied, so repeated calls can make mCurrentPage negative.
     */
    public void subtractFromCurrentPage() {
        mCurrentPage--;
    }

    public int pageCount() {
        return mPages != null ? mPages.size() : 0;
    }

    /**
     * Returns the live list, not a copy; changes made through it alter the pages directly and are
     * not saved until a save method runs.
     */
    public List<List<String>> getPages() {
        return mPages;
    }
    
    public void setLastRefreshDate(DateTime date) {
        mLastRefreshDate = date;
    }

    /**
     * Collections.swap already reorders the page in place, and the set call stores the same list
     * back. Out-of-range indexes raise IndexOutOfBoundsException, which the catch turns into a log
     * line with the page left unchanged.
     */
    public void swapOnPage(int pageIndex, int oldIndex, int newIndex) {
        if (hasPage(pageIndex)) {
        	// Invalid indices are caught and logged rather than crashing.
        	try {
                List<String> pageMetricIds = mPages.get(pageIndex);
                Collections.swap(pageMetricIds, oldIndex, newIndex);
                mPages.set(pageIndex, pageMetricIds);
            } catch (Exception e) {
                Log.i(TAG, "swap error: " + e.getMessage());            	
            }
        }
    }

    /**
     * tryLock returns false at once instead of waiting when another thread holds the lock. Call
     * unlock only after a true result, since ReentrantLock.unlock throws
     * IllegalMonitorStateException for a thread that does not hold it.
     */
    public boolean lock() {
        return mLock.tryLock();
    }

    public Lock getLock() {
        return mLock;
    }

    /**
     * Reports whether any thread holds the lock, not only the calling thread.
     */
    public boolean isLocked() {
        return mLock.isLocked();
    }

    public void unlock() {
        mLock.unlock();
    }

    /**
     * Is the user following the metric with id metricId?
     */
    public boolean userIsFollowing(String metricId) {
        // Scans the pages in order, so the cost grows with the total number of ids on all pages.
        return pageForMetricId(metricId) != -1;
    }

    public int countForPage(int pageIndex) {
        return hasPage(pageIndex) ? mPages.get(pageIndex).size() : 0;
    }

    /**
     * Returns null for a missing page, for an index past the end of the page (the
     * IndexOutOfBoundsException is caught, logged and sent to Flurry), or when MetricsManager has
     * no metric for the stored id.
     */
    public Metric metricAtIndex(int pageIndex, int metricIndex) {
        synchronized(this){
            try {
                if (hasPage(pageIndex)) {
                    String uid = mPages.get(pageIndex).get(metricIndex);
                    return MetricsManager.instance().metricWithId(uid);
                }
            } catch(IndexOutOfBoundsException e) {
                Log.i(TAG, e.getMessage());
                FlurryAgent.logEvent("exception caught in metricAtIndex");
            }
            return null;
        }
    }

    public int indexOfMetric(Metric metric, int pageIndex) {
        return indexOfMetricId(metric.id, pageIndex);
    }

    /**
     * A null id returns -1 before taking the monitor; otherwise the result is the first position
     * of the id on the page, or -1.
     */
    public int indexOfMetricId(String metricId, int pageIndex) {
        if (metricId == null) return -1;
        synchronized(this) {
            if (hasPage(pageIndex)) {
                List<String> pageArray = mPages.get(pageIndex);
                return pageArray.indexOf(metricId);
            }
            return -1;
        }
    }

    public List<Metric> sortedMetrics(List<Metric> metrics, int pageIndex) {
        return null;
    }

    /**
     * Returns the first page holding the id, so an id on two pages reports the lower index; -1
     * when no page holds it or the pages are null.
     */
    public int pageForMetricId(String metricId) {
        synchronized (this) {
            int pageCount = mPages != null ? mPages.size() : 0;
            for (int i = 0; i < pageCount; i++) {
                if (mPages.get(i).contains(metricId)) return i;
            }
            return -1;
        }
    }

    /**
     * insertAt only chooses between the end of the page (-1) and the front (any other value). A
     * missing page is made by appending one page, so page must be at most pageCount(). With 2
     * pages, page 2 appends a page and inserts there, but page 4 appends at index 2 and get(4)
     * throws.
     */
    public int addMetric(Metric metric, int page, boolean shouldSavePages, int insertAt) {
        int i = 0;
        synchronized(this) {
            if (!hasPage(page)) {
                Log.i(TAG, "adding page: " + page);
                if (mPages == null) mPages = new ArrayList<List<String>>();
                mPages.add(new ArrayList<String>());
            }
            List<String> uids = mPages.get(page);
            i = insertAt == -1 ? uids.size() : 0;
            Log.i(TAG, String.format("adding metric at page:%d, index:%d", page, i));
            uids.add(i, metric.id);
        }
        if (shouldSavePages) savePagesAndSyncToDiskSoon();
        return i;
    }

    /**
     * Removes every occurrence of the id on that one page and does not save; a missing page is
     * ignored.
     */
    public void removeMetricFromPage(Metric metric, int pageIndex) {
        synchronized (this) {
            if (hasPage(pageIndex)) {
                List<String> pageList = mPages.get(pageIndex);
                Log.i(TAG, String.format("removing metric:%s from page %d", metric.id, pageIndex));
                for (ListIterator<String> it = pageList.listIterator();it.hasNext();) {
                    String item = it.next();
                    if (item.equals(metric.id)) {
                        it.remove();
                    }
                }
            }
        }
    }

    /**
     * An out-of-range metricIndex throws IndexOutOfBoundsException already at the get in the log
     * line, before the remove.
     */
    public void removeMetricAtIndex(int metricIndex, int page, boolean savePages) {
        synchronized (this) {
            if (hasPage(page)) {
                List<String> pageList = mPages.get(page);
                Log.i(TAG, String.format("removing metric:%s, page %d: index:%d", pageList.get(metricIndex), page, metricIndex));
                pageList.remove(metricIndex);
            }
        }
        if (savePages) savePagesAndSyncToDiskSoon();
    }

    /**
     * Same page creation rule as addMetric, but atIndex is used as given, so it must lie between 0
     * and the page size or List.add throws.
     */
    public void insertMetric(Metric metric, int atIndex, int page, boolean savePages) {
        synchronized (this) {
            Log.i(TAG, String.format(" ** slug: insert:%s, atIndex=%d, page=%d, persist=%s", metric.label, atIndex, page, savePages));
            if (!hasPage(page)) {
                Log.i(TAG, String.format("adding page: %d", page));
                if (mPages == null) mPages = new ArrayList<List<String>>();
                mPages.add(new ArrayList<String>());
            }
            List<String> pageArray = mPages.get(page);
            pageArray.add(atIndex, metric.id);            
        }        
        if (savePages) savePagesAndSyncToDiskSoon();
    }

    /**
     * Saving and pushing run under the monitor, so no synchronized page edit lands between the
     * copy handed to SyncableAppSettings and the push.
     */
    public void saveAndPushPreferredOrdering() {
        synchronized (this) {
            savePagesAndSyncToDiskSoon();
            SyncableAppSettings.instance().pushToServer();
        } 
    }

    public void saveNowAndPushPreferredOrdering() {
        synchronized (this) {
            savePagesAndSyncToDiskNow();
            SyncableAppSettings.instance().pushToServer();
        }
    }

    /**
     * Returns true at the first known metric on the page whose value type is DATE after init()
     * fills metricValue; a missing page, or ids with no metric, give false.
     */
    public boolean hasTimerMetricsOnPage(int pageNo ) {
        List<String> thisPageMetricIds = metricIdsOnPage(pageNo);
        if (thisPageMetricIds != null) {
            for (String id : thisPageMetricIds) {
                Metric m = MetricsManager.instance().metricWithId(id);
                if (m != null) {
                        m.init(); // sets metricValue
                        if (m.metricValue.valueType == MetricValue.ValueType.DATE) {
                            return true;
                        }
                    }
                }
        }
        return false;
    }

    /**
     * Replaces the pages with the given ordering.
     */
    public void setSortOrdering(List<List<String>> pageArray) {
        // Stores the caller's list itself, with no dedupe, copy or save.
        mPages = pageArray;
    }

    /**
     * Brings the local pages in line with the sort ordering from the server,
     * given the ids of the subscribed metrics.
     *
     * @return SyncSortOrderingResult, or null if the server ordering is null
     */
    public SyncSortOrderingResult syncSortOrdering(
        List<List<String>> sortOrderingFromServer,
        List<String> subscribedMetricIds
    ) {
        // Cleaning runs before the null check, so a null server ordering returns null with mPages
        // untouched. A cleaned ordering always has at least one page, so mPages also ends with at
        // least one.
        List<List<String>> fixedServerPages = removeDuplicatesAndBlanks(sortOrderingFromServer);
        HashSet<Integer> returnChangedPages = new HashSet<Integer>();
        List<Integer> returnRemovedPageIndexes = new ArrayList<Integer>();
        boolean returnChangedPageStructure = false;
        SyncSortOrderingResult returnResult = new SyncSortOrderingResult();

        if (fixedServerPages == null) {
            return null;
        }
        synchronized(this) {
            // Shallow copy of the outer list: set and subList().clear() on mPages leave it
            // unchanged, and set only replaces page references. originalPages therefore keeps the
            // old page lists for the orphan check below.
            List<List<String>> originalPages = new ArrayList<List<String>>(mPages);
            int localPageCount = mPages.size();
            int serverPageCount = fixedServerPages.size();
            // Afterwards mPages.size() equals serverPageCount. Example: 5 local pages and 3 from
            // the server give delta -2. subList(3, 5) is cleared, and indexes 3 and 4 are reported
            // removed.
            int delta = serverPageCount - localPageCount;

            //
            // ADD (or) REMOVE PAGES TO MATCH SERVER
            //
            if (delta < 0) {
                returnChangedPageStructure = true;
                int subListStart = serverPageCount;
                int subListEnd = subListStart + Math.abs(delta);
                Log.i(TAG, String.format("subList clear: %d -> %d", subListStart, subListEnd));
                mPages.subList(subListStart, subListEnd).clear();
                for (int i = subListStart; i < subListEnd; i++) {
                    returnRemovedPageIndexes.add(i);
                }
            } else if (delta > 0) {
                returnChangedPageStructure = true;
                // New pages start empty and are filled from the server pages by the loop below.
                for (int i = 0; i < delta; i++) mPages.add(new ArrayList<String>());
            }

            //
            // UPDATE RETURN RESULT & VERIFY SYNCED
            //

            // Also note orphans in returnChangedPages

            int localLen = mPages.size();
            int serverLen = fixedServerPages.size();

            // After the resize both lengths match, so every page is visited. A page that differs
            // from its server page by List.equals is replaced by the server's list object itself,
            // not by the filtered returnArray. foundOrphans only marks the page changed, so ids
            // outside subscribedMetricIds stay on it.
            for (int pageIndex = 0; pageIndex < localLen && pageIndex < serverLen; pageIndex++) {
                List<String> nextAppPage = mPages.get(pageIndex);
                List<String> nextNewPage = fixedServerPages.get(pageIndex);

                SubscriptionDataSource.RemoveUnknownMetricIDSResult result = removeUnknownMetricUIDs(nextNewPage, subscribedMetricIds);
                if (result.foundOrphans && !returnChangedPages.contains(pageIndex)) {
                    returnChangedPages.add(pageIndex);
                }
                if (!nextAppPage.equals(nextNewPage)) {
                    mPages.set(pageIndex, nextNewPage);
                    if (!returnChangedPages.contains(pageIndex)) {
                        returnChangedPages.add(pageIndex);
                    }
                }
            }

            // Equal sizes here mean delta was zero, so this only repeats the flag already set when
            // pages were added or removed.
            if (originalPages.size() != mPages.size()) {
                returnChangedPageStructure = true;
            }

            //
            // MARK PAGES THAT HELD METRIC IDS NO LONGER IN ANY PAGE AS CHANGED
            //

            for (List<String> originalPage : originalPages) {
                // For each id of an old page that is on no new page, marks that old page's index
                // as changed. indexOf finds the first page equal by List.equals, so two equal old
                // pages report the lower index. idx comes from an id found in originalPage, so it
                // is never -1. Example: old [[a, b], [c]] and new [[a]] give orphans b and c,
                // marking pages 0 and 1.
                for (String nextId : uidsInArrayAndNotInPages(originalPage, mPages)) {
                    int pageIndex = originalPages.indexOf(originalPage);
                    if (pageIndex >= mPages.size()) pageIndex = 0;
                    List<String> currentPageToPlaceOrphan = mPages.get(pageIndex);
                    int idx = originalPage.indexOf(nextId);
                    if (idx >= currentPageToPlaceOrphan.size()) idx = 0;
                    if (idx != -1) {
                        int originalIdx = originalPages.indexOf(originalPage);
                        if (originalIdx != -1) {
                            if (!returnChangedPages.contains(originalIdx)) {
                                returnChangedPages.add(originalIdx);
                            }
                        }
                    }
                }
            }

        } // sync
        // Runs after the monitor is released; a current page past the new page count goes back to
        // the first page.
        if (mCurrentPage >= mPages.size()) mCurrentPage = 0;

        returnResult.removedPageIndexes = returnRemovedPageIndexes;
        returnResult.changedPageStructure = returnChangedPageStructure;
        returnResult.changedPages = returnChangedPages;

        Log.i(TAG, String.format("syncSortOrdering: %s", returnResult.toString()));
        return returnResult;
    }

    /**
     * Sorts the given list in place and returns that same list; each compare scans the pages twice
     * through pageForMetricId.
     */
    public List<Metric> sortedMetrics(List<Metric> metrics) {
        Collections.sort(metrics, new MetricComparator());
        return metrics;
    }

    /**
     * Returns null if pageIndex is invalid,
     * else the metricIds on that page.
     */
    public List<String> metricIdsOnPage(int pageIndex) {
        return hasPage(pageIndex) ? mPages.get(pageIndex) : null;
    }

    /**
     * Joins the pages in order, keeping duplicates, without the monitor; after reallyShutdown
     * mPages is null and the loop throws NullPointerException.
     */
    public List<String> allMetricIds() {
        List<String> returnArray = new ArrayList<String>();
        for (List<String> page : mPages) {
            returnArray.addAll(page);
        }
        return returnArray;
    }

    /**
     * Ids with no metric in MetricsManager are skipped, so the result can be shorter than
     * allMetricIds().
     */
    public List<Metric> allMetrics() {
        List<Metric> returnMetrics = new ArrayList<Metric>();
        List<String> allIds = allMetricIds();
        for (String nextId : allIds) {
            Metric m = MetricsManager.instance().metricWithId(nextId);
            if (m != null) returnMetrics.add(m);
        }
        return returnMetrics;
    }

    /**
     * The parameter metricIds hides the field of the same name, so each check below uses the ids
     * passed in. Three steps run under the monitor: optional replacement of pages from stored
     * preferences, removal of ids not passed in, then placing ids found on no page at the front of
     * the current page.
     */
    public UpdateWithIdsResult updateWithIds(List<String> metricIds, boolean syncWithUserLocalPreferences) {
        UpdateWithIdsResult returnResult = new UpdateWithIdsResult();

        List<String> knownIds = new ArrayList<String>();
        Set<Integer> returnChangedPages = new HashSet<Integer>();

        synchronized(this) {
            if (syncWithUserLocalPreferences) {
                int pageCount = mPages != null ? mPages.size() : 0;
                for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
                    // Pages with no stored counterpart keep their list; stored pages replace the
                    // local ones by reference and count as changed only if their contents differ.
                    List<String> prefsPage = SyncableAppSettings.instance().sortPageAtIndex(pageIndex);
                    if (prefsPage != null) {
                        List<String> currentPage = mPages.get(pageIndex);
                        if (!currentPage.equals(prefsPage)) {
                            returnChangedPages.add(pageIndex);
                        }
                        mPages.set(pageIndex, prefsPage);
                    }
                }
            }

            int pageCount = mPages != null ? mPages.size() : 0;
            for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
                List<String> nextPage = mPages.get(pageIndex);
                List<String> idsToRemove = new ArrayList<String>();

                // knownIds gathers every id on the pages, removed ones included, and is used only
                // to find passed-in ids on no page. One MetricRemovedFromDataSource event is
                // posted per removed id, after that page's removeAll.
                for (String id : nextPage) {
                    knownIds.add(id);
                    if (!metricIds.contains(id)) {
                        idsToRemove.add(id);
                        if (!returnChangedPages.contains(pageIndex)) {
                            returnChangedPages.add(pageIndex);
                        }
                    }
                }
                nextPage.removeAll(idsToRemove);
                for (String id : idsToRemove) {
                    BusProvider.getInstance().post(new MetricRemovedFromDataSource(id));
                }
            }

            // Ids not yet on any page go to the front of the current page
            if (mPages != null && mPages.size() > 0) {
                // mCurrentPage must be a valid index here or get throws. Each new id goes to index
                // 0, so new ids end up reversed: passing [p, q] with neither on a page gives a
                // page starting q, p. knownIds is not extended here, so an id passed twice is
                // inserted twice.
                List<String> currentPage = mPages.get(mCurrentPage);
                for (String id : metricIds) {
                    if (!knownIds.contains(id)) {
                        currentPage.add(0, id);
                        if (!returnChangedPages.contains(mCurrentPage)) {
                            returnChangedPages.add(mCurrentPage);
                        }
                    }
                }
            }

        } // sync

        returnResult.changedPages = returnChangedPages;
        // Read after the monitor is released and used only in the log line.
        int pageCount = mPages != null ? mPages.size() : 0;
        Log.i(TAG, String.format("updateWithIds.returnResult: %s, pageCount=%d", returnResult.toString(), pageCount));
        return returnResult;
    }

    /**
     * Ensures metric ids don't appear more than once in the document. <p />
     *
     * The first occurrence of multiple-occuring metrics is honored. <p />
     *
     * Also removes empty pages; if nothing is left, a single empty page is returned.
     * Returns null for pageArray == null.
     */
    private List<List<String>> removeDuplicatesAndBlanks(List<List<String>> pageArray) {
        // Page order and the order of ids within pages are kept, and the input lists are left
        // unchanged. Example: [[a, b], [b], [c, a]] becomes [[a, b], [c]], because the duplicate b
        // empties the second page, which is dropped, and a is dropped from the third page.
        List<List<String>> newPageArray = null;
        if (pageArray == null) {
            Log.i(TAG, "removeDuplicatesAndBlanks.pageArray = NULL. returning");
        } else {
            Log.i(TAG, "removeDuplicatesAndBlanks.before size = " + pageArray.size());
            HashSet<String> allMetricIds = new HashSet<String>();
            newPageArray = new ArrayList<List<String>>();
            for (List<String> nextPage : pageArray) {
                List<String> newPage = new ArrayList<String>();
                for (String nextMetricId : nextPage) {
                    if (!allMetricIds.contains(nextMetricId)) {
                        newPage.add(nextMetricId);
                        allMetricIds.add(nextMetricId);
                    }
                }
                if (newPage.size() > 0) {
                    newPageArray.add(newPage);
                }
            }
            if (newPageArray.isEmpty()) {
                newPageArray.add(new ArrayList<String>());
            }
            Log.i(TAG, "removeDuplicatesAndBlanks.after size = " + newPageArray.size());
        }
        return newPageArray;
    }

    /**
     * Returns the ids of uidArray, in order and with repeats, that occur on none of the pages.
     * Example: uidArray [a, b, c] and pages [[a], [c, d]] give [b].
     */
    private List<String> uidsInArrayAndNotInPages(List<String> uidArray, List<List<String>> pagesArray) {
        List<String> orphans = new ArrayList<String>();
        HashSet<String> allUidsInPages = new HashSet<String>();
        for (List<String> nextPage : pagesArray) {
            allUidsInPages.addAll(nextPage);
        }
        for (String uid : uidArray) {
            if (!allUidsInPages.contains(uid)) {
                orphans.add(uid);
            }
        }
        return orphans;
    }

    /**
     * Collects the ids of inArray that are in subscribedMetricUIDs, and notes
     * whether any were left out.
     */
    private RemoveUnknownMetricIDSResult removeUnknownMetricUIDs(List<String> inArray, List<String> subscribedMetricUIDs) {
        // Each lookup is a linear List.indexOf over subscribedMetricUIDs. foundOrphans compares
        // sizes, so it is true exactly when at least one id was dropped; repeated kept ids count
        // on both sides.
        RemoveUnknownMetricIDSResult result = new RemoveUnknownMetricIDSResult();
        for (String uid : inArray) {
            if (subscribedMetricUIDs.indexOf(uid) != -1) {
                result.returnArray.add(uid);
            }
        }
        result.foundOrphans = inArray.size() != result.returnArray.size();
        return result;
    }


    /**
     * Clears the shared page list, then shutdown nulls mPages and unregisters from the bus.
     * INSTANCE becomes null, so later instance() calls return null.
     */
    public void removeAll() {
        mPages.clear();
        SubscriptionDataSource.shutdown();
        INSTANCE = null;
    }

    /**
     * Removes empty pages other than the current one.
     * Returns the pages that were removed.
     */
    public Set<Integer> reorganizePages() {
        // The first pass collects empty pages other than mCurrentPage and counts those before it.
        // The second removes from the highest index down, so removals do not shift indexes still
        // pending. Example: page sizes [0, 2, 0, 3] with mCurrentPage 2 remove only page 0, and
        // mCurrentPage becomes 1, still the same empty page.
        Set<Integer> removedPages = new HashSet<Integer>();

        synchronized(this) {
            int diffFromCurrent = 0; // for setting mCurrentPage
            int len = mPages.size();
            for (int idx = 0; idx < len; idx++) {
                if (idx != mCurrentPage) {
                    List<String> nextPage = mPages.get(idx);
                    if (nextPage.isEmpty()) {
                        if (idx < mCurrentPage) {
                            diffFromCurrent++;
                        }
                        removedPages.add(idx);
                    }
                }
            }
            for (int idx = len - 1; idx >= 0; idx--) {
                if (removedPages.contains(idx)) mPages.remove(idx);
            }
            mCurrentPage -= diffFromCurrent;
        }
        savePagesAndSyncToDiskSoon();
        return removedPages;
    }

    /**
     * Appends the new page at the end; pageIndex does not affect where it goes.
     */
    public void addEmptyPageAfterPage(int pageIndex) {
        synchronized(this) {
            mPages.add(new ArrayList<String>());
            savePagesAndSyncToDiskSoon();
        }
    }

    /**
     * Hands SyncableAppSettings a new outer list, so later page additions or removals leave the
     * stored sorting unchanged; the page lists inside are shared with mPages.
     */
    public void savePagesAndSyncToDiskSoon() {
        List<List<String>> copy = new ArrayList<List<String>>(mPages);
        SyncableAppSettings.instance().setMetricPageSorting(copy);
        SyncableAppSettings.instance().saveToDiskSoon();
    }

    /**
     * Same as savePagesAndSyncToDiskSoon but requests an immediate write with saveToDiskNow.
     */
    public void savePagesAndSyncToDiskNow() {
        List<List<String>> copy = new ArrayList<List<String>>(mPages);
        SyncableAppSettings.instance().setMetricPageSorting(copy);
        SyncableAppSettings.instance().saveToDiskNow();
    }

    @Subscribe
    public void onMetricsManagerAddedMetrics(MetricsManagerAddedMetrics event) {
        Log.i(TAG, "onMetricsManagerAddedMetrics");
        mLastRefreshDate = DateTime.now();
        if (event.metric != null) {
            addMetric(event.metric, currentPage(), true, event.insertAt);
        }
        saveAndPushPreferredOrdering();
    }

    @Subscribe
    public void onMetricsManagerRemovedMetrics(MetricsManagerRemovedMetrics event) {
        Log.i(TAG, "onMetricsManagerRemovedMetrics");
        if (event.metric != null) {
          synchronized (this) {
            int pageCount = mPages.size();
            for (int pageIndex = 0; pageIndex < pageCount; pageIndex++) {
                int metricIndex = mPages.get(pageIndex).indexOf(event.metric.id);
                if (metricIndex != -1) {
                    Log.i(TAG, String.format("removing metric from page:%d, index:%d", pageIndex, metricIndex));
                    mPages.get(pageIndex).remove(metricIndex);
                }
            }
          }
        }
        saveAndPushPreferredOrdering();
    }

    @Subscribe
    public void onMetricsManagerChangedMetric(MetricsManagerChangedMetric event) {
        Log.i(TAG, "onMetricsManagerChangedMetric");
    }

    // Orders by page, then by position on the page; metrics not on the page
    // come last, and two such metrics are ordered by label.
    private class MetricComparator implements Comparator<Metric> {

        @Override
        public int compare(Metric lhs, Metric rhs) {
            int ret = 0;

            // pageForMetricId gives -1 for a metric on no page, so such metrics sort before every
            // followed metric, and two of them compare as equal.
            int lhsPage = pageForMetricId(lhs.id);
            int rhsPage = pageForMetricId(rhs.id);
            if (lhsPage != rhsPage) {
                ret = lhsPage > rhsPage ? 1 : lhsPage < rhsPage ? -1 : 0;
            } else {
                if (lhsPage == -1 || rhsPage == -1) { return 0; }
                List<String> pageArray = mPages.get(lhsPage);
                int lhsIndex = pageArray.indexOf(lhs.id);
                int rhsIndex = pageArray.indexOf(rhs.id);
                if (lhsIndex == -1 && rhsIndex == -1) {
                    ret = lhs.label.compareTo(rhs.label);
                } else {
                    if (lhsIndex == -1) {
                        ret = 1;
                    }
                    else if (rhsIndex == -1) {
                        ret = -1;
                    }
                    else {
                        ret = lhsIndex > rhsIndex ? 1 : lhsIndex < rhsIndex ? -1 : 0;
                    }
                }
            }

            return ret;
        }
    }
}
