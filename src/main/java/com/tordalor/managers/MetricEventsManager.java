/*
 * Keeps one metric's event stream in memory and answers list and chart queries about it. Fetches
 * go out through the stream client with an initial or next-page tag. Replies come back on the
 * shared bus to onDidFetchMetricStream, which routes them by tag and merges them into three lists:
 * every item, the rows shown, and value updates (kind "event"). It then re-runs the value analysis
 * and posts DidFetchEvents. The mIsFetching flag allows one fetch at a time, the code treats index
 * 0 of the value updates as the newest, and shutdown must follow construction to undo the bus
 * registration.
 */
package com.tordalor.managers;

import android.content.Context;
import android.util.Log;

import com.flurry.android.FlurryAgent;
import com.tordalor.api.NumerousError;
import com.tordalor.api.clients.MetricStream;
import com.tordalor.api.models.Metric;
import com.tordalor.api.models.StreamItem;
import com.tordalor.async.FetchEventsAfterDateTask;
import com.tordalor.events.BaseEvent;
import com.tordalor.events.BusProvider;
import com.tordalor.events.DidFetchMetricStream;
import com.tordalor.fragments.ChartMetricDetailLandscape;
import com.tordalor.types.TimeRange;
import com.tordalor.util.TextUtil;
import com.tordalor.util.TimeUtil;
import com.tordalor.util.UriUtil;
import com.squareup.otto.Subscribe;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.joda.time.DateTime;
import org.joda.time.Seconds;

public class MetricEventsManager {

    private static final String TAG = "MetricEventsManager";

    private MetricStream mStreamClient;
    private Metric mMetric;

    /**
     * Rows backing the list views, trimmed by the remove methods; mAllEvents holds every fetched
     * item, and mValueUpdateEvents holds only the kind "event" items, newest first.
     */
    private List<StreamItem> mItems;
    private List<StreamItem> mAllEvents;
    private List<StreamItem> mValueUpdateEvents;
    /**
     * Start-of-day dates that have value updates: the set answers membership checks, and the list
     * keeps them in first-seen order, newest first; both are rebuilt by
     * performPostFetchValueUpdateAnalysis.
     */
    private HashSet<DateTime> mValueUpdateDateKeys;
    private ArrayList<DateTime> mValueUpdateDateValues;

    private DateTime mOldestEventInCollection; // the oldest possible in the collection
    private DateTime mOldestEventFetched; // the oldest currently in values array

    /**
     * Set true when any fetch starts and cleared only by the two bus handlers, even when the reply
     * carries an error.
     */
    private boolean mIsFetching;

    /**
     * Passed to the stream client and returned on DidFetchMetricStream so onDidFetchMetricStream
     * can route the reply.
     */
    private static final String FETCH_INITIAL_TAG = "initialFetch";
    private static final String FETCH_NEXT_PAGE_TAG = "nextPageFetch";
    private boolean mInteractionsOnly;

    /**
     * Example: updates on 10 distinct days with the oldest 20 days ago gives 0.5.
     */
    private double timeDensityForDays; // days with value updates per elapsed day. value of ~ 1 means grouping by day

    private float mDailyValueResetRatio;

    private boolean mValueUpdatesAreDaily;
    private boolean mValueUpdatesAreUnidirectional;

    /**
     * Once true it stays true, and didFetchInitial then stops overwriting mNextUrl.
     */
    private boolean mReachedLastPage;
    private String mNextUrl;

    private Context mContext;

    /**
     * Registers with the bus right away so stream replies reach this instance; every instance
     * needs a matching shutdown call.
     */
    public MetricEventsManager(Context context, Metric metric) {
        super();
        mContext = context;
        mStreamClient = new MetricStream(context);
        mMetric = metric;
        mItems = new ArrayList<>();
        mAllEvents = new ArrayList<>();
        mValueUpdateEvents = new ArrayList<>();
        mValueUpdateDateKeys = new HashSet<DateTime>();
        mValueUpdateDateValues = new ArrayList<>();
        BusProvider.getInstance().register(this);
    }

    public void shutdown() {
        BusProvider.getInstance().unregister(this);
    }



    // fetch the initial set, i.e. most recent
    public void fetch() {

        // A busy call is not queued: it posts a busy error with no items and returns with the flag
        // still set.
        if (mIsFetching) {
            Log.i(TAG, "** fetchChannels: yo im busy!");
            NumerousError error = new NumerousError(NumerousError.ErrorType.ErrorBusy);
            BusProvider.getInstance().post(new DidFetchEvents(error, null, null));
            return;
        }
        mIsFetching = true;

        // Both branches use the initial tag, so either reply goes to didFetchInitial.
        if (mInteractionsOnly) {
            mStreamClient.interactions(mMetric.id, FETCH_INITIAL_TAG);
        } else {
            mStreamClient.fetch(mMetric.id, null, FETCH_INITIAL_TAG);
        }
    }


    /**
     * Runs an async task whose result arrives as DidFetchEventsAfterDate; mIsFetching stays true
     * until onDidFetchEventsAfterDate clears it.
     */
    public void fetchEventsAfterDate(DateTime indate) {
        if (mIsFetching) {
            Log.i(TAG, "** fetchEventsAfterDate: yo im busy!");
            NumerousError error = new NumerousError(NumerousError.ErrorType.ErrorBusy);
            BusProvider.getInstance().post(new DidFetchEvents(error, null, null));
            return;
        }
        mIsFetching = true;
        // Emptied before the task starts, so queries in the meantime see no value updates.
        mValueUpdateEvents.clear();
        mValueUpdateDateKeys.clear();
        mValueUpdateDateValues.clear();

        mOldestEventFetched = null;
        FetchEventsAfterDateTask task = new FetchEventsAfterDateTask(mContext, mMetric, indate);
        task.execute();
    }

    public void setInteractionsOnly(boolean value) {
        mInteractionsOnly = value;
    }

    /**
     * Hands out the live list, so changes made by the caller change the manager's state.
     */
    public List<StreamItem> valueUpdateEvents() {
        return mValueUpdateEvents;
    }

    public void setOldestEventFetched(DateTime date) {
        mOldestEventFetched = date;
    }

    public void setOldestEventInCollection(DateTime date) {
        mOldestEventInCollection = date;
    }

    /**
     * Replaces the list reference without re-running the analysis, so the daily and unidirectional
     * flags and date lists still describe the previous list.
     */
    public void setValueUpdateEvents(List<StreamItem> array) {
        mValueUpdateEvents = array;
    }


    /** Returns an array of TimeRange objects for any time
     * ranges of non updating values within the events series */
    public List<TimeRange> nonUpdatingTimeRanges() {

        // Null when there are no value updates or fewer than three, since avgInterval then returns
        // -1; an empty list means no gap was large enough.
        List<TimeRange> returnArray = null;
        if (mValueUpdateEvents.isEmpty()) return returnArray;

        double avgInterval = avgInterval();
        if (avgInterval < 0) {
            Log.i(TAG, "nonUpdatingTimeRanges: avgInterval < 0; returning");
            return returnArray;
        }

        returnArray = new ArrayList<TimeRange>();

        int len = mValueUpdateEvents.size() - 1;
        for(int i = 0; i < len; i++) {
            StreamItem thisEvent = mValueUpdateEvents.get(i);
            StreamItem nextEvent = mValueUpdateEvents.get(i + 1);
            DateTime thisDate = thisEvent.updated;
            DateTime nextDate = nextEvent.updated;
            // With newest-first order, thisDate is the later of the pair, so the interval is
            // positive. Example: average 3600 s and a pair 10000 s apart gives 10000 > 7200, so a
            // range starting one second after the older event with length 9998 is added.
            double interval = Seconds.secondsBetween(nextDate, thisDate).getSeconds();
            int length = (int)Math.floor(interval - 2.0);
            if (length > 0 && interval > 2.0 * avgInterval) {
                TimeRange range = new TimeRange(nextDate.plusSeconds(1), length);

                returnArray.add(range);
            }
        }

        return returnArray;
    }

    /**
     * Averages the absolute gaps between pairs (i, i-1) for i from count down to 1, which covers
     * the newest count+1 events, at most 10000 gaps. It returns -1 for fewer than two gaps.
     * Example: gaps of 60 s and 120 s give 180 / 2 = 90.
     */
    private double avgInterval() {
        int cap = 10000; // only sample X intervals
        int cnt = mValueUpdateEvents.size() - 1;

        int count = Math.min(cnt, cap);

        if (count < 2) return -1.0;

        double total = 0.0;
        for(int i = count; i > 0; i--) {
            StreamItem thisEvent = mValueUpdateEvents.get(i);
            StreamItem nextEvent = mValueUpdateEvents.get(i - 1);
            DateTime thisDate = thisEvent.updated;
            DateTime nextDate = nextEvent.updated;
            double interval = Seconds.secondsBetween(nextDate, thisDate).getSeconds();
            total += Math.abs(interval);
        }

        return total /(double)count;
    }

    public boolean hasMorePages() {
        return !TextUtil.isBlank(mNextUrl);
    }

    /**
     * Turns the stored next URL's query string into parameters; with a blank URL it sends the same
     * request as the initial fetch, but the reply is handled as a next page.
     */
    public void fetchNextPage() {
        if (mIsFetching) {
            Log.i(TAG, "** fetchNextPage: yo Im busy dog!");
            NumerousError error = new NumerousError(NumerousError.ErrorType.ErrorBusy);
            BusProvider.getInstance().post(new DidFetchEvents(error, null, null));
            return;
        }
        mIsFetching = true;

        Map<String, String> queryMap = null;
        if (!TextUtil.isBlank(mNextUrl)) {
            queryMap = UriUtil.queryStringToMap(mNextUrl);
        }

        mStreamClient.fetch(mMetric.id, queryMap, FETCH_NEXT_PAGE_TAG);
    }

    public DateTime oldestEventInCollection() {
        return mOldestEventInCollection;
    }

    public DateTime oldestEventFetched() {
        return mOldestEventFetched;
    }

    /** are value updates usually by day? i.e. roughly one event per day */
    public boolean valueUpdatesAreDaily() {
        return mValueUpdatesAreDaily;
    }

    /** are value updates mostly one way, i.e. continuously increasing or decreasing */
    public boolean valueUpdatesAreUnidirectional() {
        return mValueUpdatesAreUnidirectional;
    }

    /**
     * When the catch block runs, the failure is logged and sent to Flurry, and null is returned.
     */
    public StreamItem itemAtIndex(int index) {
        StreamItem item = null;
        try {
            item = mItems.get(index);
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.i(TAG, String.format("itemAtIndex: %s", e.getMessage()));
            FlurryAgent.logEvent("events manager exception in itemAtIndex");
        }
        return item;
    }

    public int itemCount() {
        return mItems.size();
    }

    public int valueUpdateCount() {
        return mValueUpdateEvents.size();
    }

    public StreamItem valueUpdateAtIndex(int index) {
        StreamItem item = null;

        try {
            item = mValueUpdateEvents.get(index);
        } catch (ArrayIndexOutOfBoundsException e) {
            FlurryAgent.logEvent("events manager exception in valueUpdateAtIndex");
            Log.i(TAG, String.format("valueUpdateAtIndex: %s", e.getMessage()));
        }

        return item;
    }

    /**
     * Index 0 is the newest value update; the list must not be empty.
     */
    public StreamItem mostRecentEvent() {
        return mValueUpdateEvents.get(0);
    }

    /**
     * Removes the row by position and the same object from the value updates by equals; mAllEvents
     * keeps it.
     */
    public void removeItemAtIndex(int index) {
        try {
            StreamItem removed = mItems.remove(index);
            mValueUpdateEvents.remove(removed);
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.i(TAG, String.format("removeItemAtIndex: %s", e.getMessage()));
            FlurryAgent.logEvent("events manager exception in removeItemAtIndex");
        }
    }

    /**
     * Removes every item with a matching id from all three lists through Iterator.remove and
     * returns true whether or not anything matched.
     */
    public synchronized boolean removeItemWithId(String id) {

        for (Iterator<StreamItem> iterator = mItems.iterator(); iterator.hasNext(); ) {
            StreamItem item = iterator.next();
            if (item.id.equals(id)) {
                // Remove the current element from the iterator and the list.
                iterator.remove();
            }
        }

        for (Iterator<StreamItem> iterator = mValueUpdateEvents.iterator(); iterator.hasNext(); ) {
            StreamItem item = iterator.next();
            if (item.id.equals(id)) {
                // Remove the current element from the iterator and the list.
                iterator.remove();
            }
        }

        for (Iterator<StreamItem> iterator = mAllEvents.iterator(); iterator.hasNext(); ) {
            StreamItem item = iterator.next();
            if (item.id.equals(id)) {
                // Remove the current element from the iterator and the list.
                iterator.remove();
            }
        }

        return true;
    }

    /**
     * Index 0 is the newest slot; the analysis is re-run so the flags and date lists include the
     * new item.
     */
    public void insertValueUpdateEvent(StreamItem item) {
        mValueUpdateEvents.add(0, item);
        performPostFetchValueUpdateAnalysis();
    }

    /**
     * Takes the day's updates from prior midnight to almost midnight. The first is the newest and
     * the last the oldest, so the result is true when the newest value compares lower than the
     * oldest. Fewer than two updates gives false.
     */
    public boolean valueUpdatesDecreasedOnDate(DateTime date) {
        boolean returnBool = true;

        DateTime priorMidnight = TimeUtil.priorMidnightForDate(date);
        DateTime almostMidnight = TimeUtil.almostMidnightForDate(date);
        List<StreamItem> values = valueUpdatesInDateRange(priorMidnight, almostMidnight);
        if (values == null || values.size() <= 1) return false;

        StreamItem first = values.get(0);
        StreamItem last = values.get(values.size() - 1);

        returnBool = first.value.compareTo(last.value) == -1;

        return returnBool;
    }

    /**
     * Widens the bounds to whole days: from the midnight before date to almost midnight of
     * endDate. The result is null when nothing falls in the range.
     */
    public StreamItem maxEventFromDate(DateTime date, DateTime endDate) {
        DateTime priorMidnight = TimeUtil.priorMidnightForDate(date);
        DateTime almostMidnight = TimeUtil.almostMidnightForDate(endDate);
        Log.i(TAG, String.format("maxEvent range: %s -> %s", TimeUtil.toISO8601(priorMidnight),
                TimeUtil.toISO8601(almostMidnight)));
        List<StreamItem> items = valueUpdatesInDateRange(priorMidnight, almostMidnight);
        if (items != null) {
            Log.i(TAG, String.format("found %d count", items.size()));
        } else {
            Log.i(TAG, "no events");
        }
        return maxEventInValueUpdateArray(items);
    }

    public StreamItem minEventFromDate(DateTime date, DateTime endDate) {
        DateTime priorMidnight = TimeUtil.priorMidnightForDate(date);
        DateTime almostMidnight = TimeUtil.almostMidnightForDate(endDate);
        return minEventInValueUpdateArray(valueUpdatesInDateRange(priorMidnight, almostMidnight));
    }

    /**
     * With newest-first order, the first cnt entries are exactly those strictly after the date;
     * the result is a subList view backed by the manager's list.
     */
    public List<StreamItem> valueUpdatesAfterDate(DateTime date) {
        int cnt = valueUpdateCountAfterDate(date);
        return mValueUpdateEvents.subList(0, cnt);
    }

    public List<DateTime> valueUpdateDatesAfterDate(DateTime date) {
        List<DateTime> items = new ArrayList<>();
        for (DateTime nextDate : mValueUpdateDateValues) {
            if (nextDate.isAfter(date)) {
                items.add(nextDate);
            }
        }
        return items;
    }

    // sub array of the value updates between the two dates; null when there are no value updates
    public List<StreamItem> valueUpdatesInDateRange(DateTime fromDate, DateTime toDate) {

        // With no value updates at all the result is null, not an empty list.
        int cnt = valueUpdateEvents().size();
        if (cnt == 0) return null;

        List<StreamItem> returnArray = new ArrayList<>();

        // first add to exclusive of toDate
        int firstIndex = valueUpdateCountAfterDate(toDate);
        int lastIndex = valueUpdateCountAfterDate(fromDate) - 1;
        return mValueUpdateEvents.subList(firstIndex, firstIndex + (lastIndex - firstIndex) + 1);
    }

    /**
     * Counts value updates strictly after indate by binary search over the newest-first list. It
     * returns 0 for an empty list and the full size when even the oldest is after indate.
     */
    public int valueUpdateCountAfterDate(DateTime indate) {
        int returnInt = 0;
        if (mValueUpdateEvents.isEmpty()) return returnInt;

        StreamItem oldestEvent = mValueUpdateEvents.get(mValueUpdateEvents.size() - 1);
        if (oldestEvent.updated.isAfter(indate)) {
            returnInt = mValueUpdateEvents.size();
            return returnInt;
        }

        int head = 0;
        int tail = mValueUpdateEvents.size() - 1;

        StreamItem eventMid;
        int idxMid;
        DateTime dateMid = DateTime.now();

        // Later dates sit at lower indexes, so an earlier midpoint moves the tail left and a later
        // one moves the head right; an exact match stops with its index, which equals the count of
        // items before it.
        while (head <= tail) {
            idxMid = (head + tail) / 2;
            eventMid = mValueUpdateEvents.get(idxMid);
            dateMid = eventMid.updated;
            if (dateMid.isBefore(indate)) {
                tail = idxMid - 1;
            } else if (dateMid.isAfter(indate)) {
                head = idxMid + 1;
            } else {
                returnInt = idxMid;
                break;
            }
            // Remembers the last probed index, which ends on either the last item after indate or
            // the first one before it.
            returnInt = idxMid;
        }

        // if the last probed event is still after the date, it counts too
        if (!dateMid.isBefore(indate) && !dateMid.equals(indate)) {
            returnInt = returnInt + 1;
        }

        return returnInt;
    }

    /**
     * The live newest-first list of start-of-day dates, not a copy.
     */
    public List<DateTime> availableValueUpdateDates() {
        return mValueUpdateDateValues;
    }

    // finds the event with the minimum value property
    public StreamItem minFetchedEvent() {
        return minEventInValueUpdateArray(mValueUpdateEvents);
    }

    public StreamItem maxFetchedEvent() {
       return maxEventInValueUpdateArray(mValueUpdateEvents);
    }

    /**
     * Linear scan with a strict comparison, so on ties the earliest entry in list order wins; a
     * null or empty list gives null.
     */
    private StreamItem minEventInValueUpdateArray(List<StreamItem> items) {
        StreamItem returnItem = null;
        if (items == null || items.isEmpty()) return returnItem;
        double lowestFound = Double.MAX_VALUE;
        for (StreamItem nextItem : items) {
            if (nextItem.value.doubleValue() < lowestFound) {
                lowestFound = nextItem.value.doubleValue();
                returnItem = nextItem;
            }
        }
        return returnItem;
    }

    /**
     * Index 0 of the day's range is its newest update, so the day must have at least one.
     */
    public StreamItem latestEventOnDate(DateTime date) {
        List<StreamItem> array = valueUpdatesInDateRange(
                TimeUtil.priorMidnightForDate(date),
                TimeUtil.almostMidnightForDate(date));
        return array.get(0);
    }

    /**
     * The last entry of the day's range is its oldest update.
     */
    public StreamItem earliestEventOnDate(DateTime date) {
        List<StreamItem> array = valueUpdatesInDateRange(
                TimeUtil.priorMidnightForDate(date),
                TimeUtil.almostMidnightForDate(date));
        return array.get(array.size() - 1);
    }

    private StreamItem maxEventInValueUpdateArray(List<StreamItem> items) {
        StreamItem returnItem = null;
        if (items == null || items.isEmpty()) return returnItem;
        // Starting at -Double.MAX_VALUE lets any finite value replace it; ties keep the first
        // entry in list order.
        double highestFound = -Double.MAX_VALUE;
        for (StreamItem nextItem : items) {
            if (nextItem.value.doubleValue() > highestFound) {
                highestFound = nextItem.value.doubleValue();
                returnItem = nextItem;
            }
        }
        return returnItem;
    }

    /** Takes fetched items and adds them to the valueUpdateEvents array */
    private void addValueUpdateEvents(List<StreamItem> array) {
        // Appended at the end, the older side of the list, before re-running the analysis.
        mValueUpdateEvents.addAll(array);

        performPostFetchValueUpdateAnalysis();
    }


    /**
     * Makes one pass from newest to oldest, counting how often the value falls (upMisses) or rises
     * (downMisses) against the previous entry. The same pass rebuilds the day index, then sets the
     * density and the two flags.
     */
    private void performPostFetchValueUpdateAnalysis() {

        // determine if dates values are always going one way
        int upMisses = 0;
        int downMisses = 0;
        // Marks that no previous item has been seen yet, so the first item only sets the reference
        // value.
        double lastUpdateValue = Double.MIN_VALUE;

        mValueUpdateDateValues.clear();
        mValueUpdateDateKeys.clear();

        for (StreamItem nextItem : mValueUpdateEvents) {
            double nextItemValue = nextItem.value.doubleValue();
            if (lastUpdateValue != Double.MIN_VALUE) {
                if (nextItemValue < lastUpdateValue) {
                    upMisses += 1;
                } else if (nextItemValue > lastUpdateValue) {
                    downMisses += 1;
                }
            }
            lastUpdateValue = nextItemValue;

            // Buckets by the start of the day in the DateTime's own zone.
            DateTime iterDate = nextItem.updated.withTimeAtStartOfDay();
            if (!mValueUpdateDateKeys.contains(iterDate)) {
                mValueUpdateDateKeys.add(iterDate);
                mValueUpdateDateValues.add(iterDate);
            }
        }

        int dateCount = mValueUpdateDateValues.size();

        // compute a "time density"
        if (dateCount > 0) {
            StreamItem lastItem = mValueUpdateEvents.get(mValueUpdateEvents.size() - 1);
            DateTime now = DateTime.now();
            // getSeconds returns an int, so dividing by 86400 truncates to whole days before the
            // double conversion: 3.5 days becomes 3.
            double deltaDays = Seconds.secondsBetween(now, lastItem.updated).getSeconds() / 86400;
            deltaDays = Math.abs(deltaDays);

            timeDensityForDays = (double)dateCount / deltaDays;
        } else {
            timeDensityForDays = 0.0;
        }

        int eventsCount = mValueUpdateEvents.size();
        // Daily means fewer than two updates per distinct day on average: 30 events over 20 days
        // gives 1.5. An empty list makes both ratios 0/0, which is NaN, so both flags become
        // false.
        mValueUpdatesAreDaily = ((double)eventsCount / (double)dateCount) < 2.0;
        float percentGoingUp = (float) (1.0 - ((double)upMisses / (double)eventsCount));
        float percentGoingDown = (float) (1.0 - ((double)downMisses / (double)eventsCount));
        // Example: 100 events with 3 falls gives percentGoingUp = 0.97 > 0.95, so the updates
        // count as unidirectional.
        mValueUpdatesAreUnidirectional = percentGoingUp > 0.95 || percentGoingDown > 0.95;
    }

    /**
     * Keeps only kind "event" items in their original order; other kinds stay only in mAllEvents
     * and mItems.
     */
    private List<StreamItem> updateEventsFromEvents(List<StreamItem> events) {

        List<StreamItem> returnItems = new ArrayList<>();
        for (StreamItem nextItem: events) {
            if (nextItem.kind.equals("event")) returnItems.add(nextItem);
        }
        return returnItems;
    }

    // true if the item just before or just after the index is not a value update
    private boolean hasInteractionBeforeOrAfterIndex(int index, List<StreamItem> array) {

        // Index 0 has no item above it and the last index none below it, so a one-element list
        // gives false.
        boolean returnBool = false;

        StreamItem aboveItem = null;
        StreamItem belowItem = null;

        if (index > 0) aboveItem = array.get(index - 1);
        if (index < array.size() - 1) belowItem = array.get(index + 1);

        if (aboveItem != null && !aboveItem.kind.equals("event")) returnBool = true;
        if (!returnBool && belowItem != null && !belowItem.kind.equals("event")) returnBool = true;

        return returnBool;
    }

    /**
     * A page holds older items, so it is appended to the end of all three lists. Only this page's
     * items are posted, with no deletion indexes.
     */
    private void didFetchFromNextPage(DidFetchMetricStream event) {

        if (TextUtil.isBlank(event.stream.next)) {
            // i.e. the stream is finished and returning an empty 'next' url
            mReachedLastPage = true;
        }

        // The next URL is stored even when blank. hasMorePages treats blank as no more pages.
        mNextUrl = event.stream.next;
        // all events
        mAllEvents.addAll(event.stream.items);
        mItems.addAll(event.stream.items);
        // Filtered before appending so only value updates join that list, keeping newest-first
        // order.
        mValueUpdateEvents.addAll(updateEventsFromEvents(event.stream.items));

        // The oldest fetched date is updated only when the combined list holds a value update.
        if (!mValueUpdateEvents.isEmpty()) {
            mOldestEventFetched = mValueUpdateEvents.get(mValueUpdateEvents.size() - 1).updated;
        }
        performPostFetchValueUpdateAnalysis();
        BusProvider.getInstance().post(new DidFetchEvents(null, event.stream.items, null));
    }

    /**
     * Serves both the first load (empty mAllEvents) and a refresh, which merges the newest items
     * in at the front.
     */
    private void didFetchInitial(DidFetchMetricStream event) {

        if (event.stream.meta != null) {
            mOldestEventInCollection = event.stream.meta.oldest;
        }

        if (!mReachedLastPage) {
            mNextUrl = event.stream.next;
        }

        if (TextUtil.isBlank(event.stream.next)) {
            // i.e. the stream is finished and returning an empty 'next' url
            mReachedLastPage = true;
        }

        // value updates
        mValueUpdateEvents = updateEventsFromEvents(event.stream.items);

        if (!mValueUpdateEvents.isEmpty()) {
            mOldestEventFetched = mValueUpdateEvents.get(mValueUpdateEvents.size() - 1).updated;
        }

        Set<Integer> deletedItemIndexes = null;
        // all events
        if (!mAllEvents.isEmpty()) {

            // Removes previously held items that reappear in the response, and returns the mItems
            // positions removed so views can drop those rows.
            deletedItemIndexes = handleDeletesOnRefreshForReturnedEventList(event.stream.items);

            // determine where the old list ends when the new list starts
            StreamItem chronoFirst = mAllEvents.get(0);
            int idx = -1;
            for (int i = 0, len = event.stream.items.size(); i < len; i++) {
                if (event.stream.items.get(i).id.equals(chronoFirst.id)) {
                    idx = i;
                    break;
                }
            }

            // Returns before the analysis step, so the flags and date lists are not recomputed for
            // the value updates just assigned.
            if (idx == -1) {
                NumerousError notFoundError = new NumerousError(NumerousError.ErrorType.NotFound);
                BusProvider.getInstance().post(new DidFetchEvents(notFoundError, null, null));
                return;
            }

            List<StreamItem> newEvents = event.stream.items.subList(0, idx);

            // add backwards into manager's all events & items arrays
            for (int i = newEvents.size() - 1; i >= 0; i--) {
                StreamItem e = newEvents.get(i);
                mAllEvents.add(0, e);
                mItems.add(0, e);
            }

            BusProvider.getInstance().post(new DidFetchEvents(null, newEvents, deletedItemIndexes));

        } else {
            mAllEvents.addAll(event.stream.items);
            // mItems becomes a separate copy, so later removals from one list do not shift the
            // other.
            mItems = new ArrayList<>(mAllEvents);
            BusProvider.getInstance().post(new DidFetchEvents(null, mAllEvents, deletedItemIndexes));
        }

        // Runs after the post, so bus listeners handling that DidFetchEvents still see the flags
        // from the previous analysis.
        performPostFetchValueUpdateAnalysis();
    }

    @Subscribe
    public void onDidFetchMetricStream(DidFetchMetricStream event) {
        Log.i(TAG, String.format("onDidFetchMetricStream, tag: %s, time: %d", event.tag, System.nanoTime()));
        // Cleared before the error check so a failed reply still allows the next fetch; on error
        // nothing is posted.
        mIsFetching = false;
        if (event.error != null) return;

        if (event.tag.equals(FETCH_INITIAL_TAG)) {
            didFetchInitial(event);
        } else if (event.tag.equals(FETCH_NEXT_PAGE_TAG)) {
            didFetchFromNextPage(event);
        } else {
            Log.i(TAG, "Oops: dont know how to fetchChannels for tag: " + event.tag);
        }
    }

    /**
     * Result of fetch, fetchNextPage or a busy rejection: either error is set, or items holds the
     * new items; deletedItemIndexes is set only by a refresh.
     */
    public static class DidFetchEvents {
        public NumerousError error;
        public Set<Integer> deletedItemIndexes;
        public List<StreamItem> items;

        public DidFetchEvents(NumerousError error, List<StreamItem> items, Set<Integer> deletedItemIndexes) {
            super();
            this.error = error;
            this.items = items;
            this.deletedItemIndexes = deletedItemIndexes;
        }
    }

    /**
     * Carries a fetchEventsAfterDate result; BaseEvent holds the error passed to super.
     */
    public static class DidFetchEventsAfterDate extends BaseEvent {
        public List<StreamItem> valueUpdateEvents;
        public DateTime oldestEventFetched;
        public DateTime oldestEventInCollection;

        public DidFetchEventsAfterDate(List<StreamItem> events, DateTime oldestFetched, DateTime oldestInCollection, NumerousError error) {
            super(error);
            valueUpdateEvents = events;
            oldestEventFetched = oldestFetched;
            oldestEventInCollection = oldestInCollection;
        }
    }

    @Subscribe
    public void onDidFetchEventsAfterDate(DidFetchEventsAfterDate event) {
        Log.i(TAG, "onDidFetchEventsAfterDate");
        // On success the task's list and dates replace the manager's and the analysis is re-run.
        // The follow-up event is posted either way with the error or null, and only then is the
        // busy flag cleared.
        if (event.error == null) {
            mValueUpdateEvents = event.valueUpdateEvents;
            mOldestEventFetched = event.oldestEventFetched;
            mOldestEventInCollection = event.oldestEventInCollection;
            performPostFetchValueUpdateAnalysis();
        }
        BusProvider.getInstance().post(new ChartMetricDetailLandscape.PostFetchEventsAfterDate(event.error));
        mIsFetching = false;
    }

    // takes the list of events streamed from the server during a pull to refresh request.
    // entries of mAllEvents found in this list are removed from mAllEvents, and their
    // matches in mItems are removed as well; the removed mItems indexes are returned
    private Set<Integer> handleDeletesOnRefreshForReturnedEventList(List<StreamItem>list) {

        Set<Integer> deletedItemIndexes = new HashSet<>();
        List<StreamItem> deletedEvents = new ArrayList<>();
        Set<Integer> deletedEventIndexes = new HashSet<>();

        StreamItem item;
        // Matching uses indexOf, so it depends on StreamItem.equals; matched objects are then
        // looked up in mItems the same way.
        for (int i = 0, len = mAllEvents.size(); i < len; i++) {
            item = mAllEvents.get(i);
            int foundIdx = list.indexOf(item);
            if (foundIdx != -1) {
                deletedEvents.add(item);
                deletedEventIndexes.add(i);
            }
        }

        // now also delete entries from streamItems (used to populate the views)
        for (StreamItem nextEvent : deletedEvents) {
            int idx = mItems.indexOf(nextEvent);
            if (idx != -1) {
                deletedItemIndexes.add(idx);
            }
        }
        // The int loop variables make List.remove(int) remove by position. If it throws
        // ArrayIndexOutOfBoundsException, the exception is logged and the collected index set is
        // still returned.
        try {
            for(int i : deletedEventIndexes) {
                mAllEvents.remove(i);
            }
            for(int i : deletedItemIndexes) {
                mItems.remove(i);
            }
        } catch (ArrayIndexOutOfBoundsException e) {
            Log.i(TAG, "MetricEventsManager: delete on refresh error");
        }

        return deletedItemIndexes;
    }
}
