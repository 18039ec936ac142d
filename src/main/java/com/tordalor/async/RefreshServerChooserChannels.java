/*
 * Fetches every page of the channel list on a background thread and posts the whole list as a
 * DidFetchChannels event. Each request's query parameters come from the previous page's next URL,
 * and paging stops when that URL is blank. There is no page cap. A RetrofitError anywhere posts
 * the event with a null list and the error, so no partial results are sent.
 */
package com.tordalor.async;

import android.content.Context;
import android.os.AsyncTask;

import com.tordalor.api.NumerousError;
import com.tordalor.api.RestError;
import com.tordalor.api.clients.Channels;
import com.tordalor.api.models.Channel;
import com.tordalor.api.responses.ChannelList;
import com.tordalor.events.BusProvider;
import com.tordalor.events.DidFetchChannels;
import com.tordalor.util.TextUtil;
import com.tordalor.util.UriUtil;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import retrofit.RetrofitError;

public class RefreshServerChooserChannels extends AsyncTask<Void, Void, Void> {

    private static final String TAG = "RefreshServerChooser";

    private Context context;

    public RefreshServerChooserChannels(Context ctx) {
        this.context = ctx;
    }

    @Override
    protected Void doInBackground(Void... params) {
        try {
            Channels client = new Channels(context);
            String nextPageUrl = null;
            boolean endOfDataReached = false;
            List <Channel> channels = new ArrayList<Channel>();

            // Fetch until the end of the stream.
            while(endOfDataReached == false) {

                Map<String, String> nextPageParams = null;

                if (TextUtil.isBlank(nextPageUrl) == false) {
                    nextPageParams = UriUtil.queryStringToMap(nextPageUrl);
                }

                // This is a blocking call. The first request passes null parameters, so it fetches
                // the first page.
                ChannelList result = client.fetchSync(nextPageParams);
                channels.addAll(result.channels);

                // A blank or null next URL ends the loop after the current page has been added.
                if (TextUtil.isBlank(result.nextURL) == false) {
                    nextPageUrl = result.nextURL;
                } else {
                    endOfDataReached = true;
                }
            }

            // A null error marks success.
            DidFetchChannels event = new DidFetchChannels(channels, null);
            BusProvider.getInstance().post(event);

        } catch(RetrofitError retrofitError) {
            // handle error
            NumerousError error = new NumerousError(new RestError(retrofitError));
            DidFetchChannels event = new DidFetchChannels(null, error);
            BusProvider.getInstance().post(event);
        }

        return null;
    }
}
