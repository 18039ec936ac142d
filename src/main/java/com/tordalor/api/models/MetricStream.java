package com.tordalor.api.models;

import com.tordalor.api.responses.StreamEventsList;
import com.tordalor.api.responses.StreamInteractionsList;
import com.tordalor.api.responses.StreamItemsList;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

/**
 * Common holder for the three stream list responses.
 */
public class MetricStream {
    public List<StreamItem> items;
    public String next;
    public Meta meta;

    public void copyFromStream(StreamInteractionsList list) {
        items = ((StreamInteractionsList)list).items;
        next = ((StreamInteractionsList)list).next;
        meta = ((StreamInteractionsList)list).meta;

        // items is never null after a copy, so callers can iterate without a null check.
        if (items == null) items = new ArrayList<StreamItem>();
    }

    public void copyFromStream(StreamEventsList list) {
        items = ((StreamEventsList)list).items;
        // The events response names its paging link nextURL.
        next = ((StreamEventsList)list).nextURL;
        meta = ((StreamEventsList)list).meta;

        if (items == null) items = new ArrayList<StreamItem>();
    }

    public void copyFromStream(StreamItemsList list) {
        items = ((StreamItemsList)list).items;
        next = ((StreamItemsList)list).next;
        meta = ((StreamItemsList)list).meta;

        if (items == null) items = new ArrayList<StreamItem>();
    }

    public class Meta {
        public DateTime oldest;
    }


}
