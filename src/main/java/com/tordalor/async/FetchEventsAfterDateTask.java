/*
 * Collects a metric's stream events page by page on a background thread, stopping once the events
 * reach a target date, and posts them on the event bus. Each request takes its query parameters
 * from the previous page's next URL. The loop ends when the last collected item's updated date is
 * not after the target date, or when no next URL remains. Both outcomes post a
 * DidFetchEventsAfterDate event. On a RetrofitError the event carries only the error, with null
 * events and dates.
 */
package com.tordalor.async;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.tordalor.api.NumerousError;
import com.tordalor.api.RestError;
import com.tordalor.api.clients.MetricStream;
import com.tordalor.api.models.Metric;
import com.tordalor.api.models.StreamItem;
import com.tordalor.api.responses.StreamEventsList;
import com.tordalor.events.BusProvider;
import com.tordalor.managers.MetricEventsManager;
import com.tordalor.util.TextUtil;
import com.tordalor.util.TimeUtil;
import com.tordalor.util.UriUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.joda.time.DateTime;

import retrofit.RetrofitError;

public class FetchEventsAfterDateTask extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "FetchEvents";

    private Context context;
    private Metric metric;
    private DateTime date;

    public FetchEventsAfterDateTask(Context ctx, Metric metric, DateTime targetDate) {
        this.context = ctx;
        this.metric = metric;
        this.date = targetDate;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            MetricStream client = new MetricStream(context);
            String nextPageUrl = null;
            boolean endOfDataReached = false;
            List <StreamItem> valueUpdateEvents = new ArrayList<StreamItem>();
            DateTime oldestEventDateFetched = null; // Date of the last event that has been fetched.
            DateTime oldestEventInCollection = null; // Date of the oldest event in the whole collection.

            Log.i(TAG, String.format("slug: targetDate=%s", TimeUtil.toISO8601(date)));

            // Fetch until the end of the stream.
            while(endOfDataReached == false) {

                // Skipped on the first pass because nothing has been fetched yet.
                if (oldestEventDateFetched != null) {

                    // No need to fetch more once the oldest event fetched so far
                    // is not after the target date, which is the date of the least recent
                    // event for which a metric event object needs to be created.

                    if (!oldestEventDateFetched.isAfter(date)) {
                        // With a target of noon, a last item updated at 11:00 or exactly at noon
                        // stops the loop, while 12:01 fetches another page.
                        break;
                    }
                }

                Map<String, String> nextPageParams = null;

                if (TextUtil.isBlank(nextPageUrl) == false) {
                    nextPageParams = UriUtil.queryStringToMap(nextPageUrl);
                }

                // This is a blocking call. The first request passes null parameters, so it asks
                // for the first page.
                StreamEventsList stream = client.eventsSync(metric.id, nextPageParams);

                // This is overwritten on every page, so the posted value comes from the last
                // page's meta.
                oldestEventInCollection = stream.meta.oldest;

                valueUpdateEvents.addAll(stream.items);

                // If every page comes back empty, the date stays null and only a missing next URL
                // ends the loop.
                if (valueUpdateEvents.isEmpty() == false) {
                    // Get the last in the collection
                    StreamItem oldestEvent = valueUpdateEvents.get(valueUpdateEvents.size()-1);
                    oldestEventDateFetched = oldestEvent.updated;
                    Log.i(TAG, String.format("slug: oldestEventDateFetched=%s", TimeUtil.toISO8601(oldestEventDateFetched)));
                }

                if (TextUtil.isBlank(stream.nextURL) == false) {
                    nextPageUrl = stream.nextURL;
                } else {
                    endOfDataReached = true;
                }
            }

            // A null error marks success.
            MetricEventsManager.DidFetchEventsAfterDate event = new MetricEventsManager.DidFetchEventsAfterDate(valueUpdateEvents, oldestEventDateFetched, oldestEventInCollection, null);
            BusProvider.getInstance().post(event);

        } catch (RetrofitError retrofitError) {
            // handle error
            NumerousError error = new NumerousError(new RestError(retrofitError));
            MetricEventsManager.DidFetchEventsAfterDate event = new MetricEventsManager.DidFetchEventsAfterDate(null, null, null, error);
            BusProvider.getInstance().post(event);
        }

        return null;
    }
}
