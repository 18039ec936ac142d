/*
 * Gathers one page of a stream, meaning its items, the link to the next page and its meta, from
 * any of three response list types into a single shape. Each copyFromStream overwrites all three
 * fields and replaces a null item list with an empty one, so items is non-null after any copy;
 * otherwise the list is the same instance the response holds.
 */
package com.tordalor.api.models;

import com.tordalor.api.responses.StreamEventsList;
import com.tordalor.api.responses.StreamInteractionsList;
import com.tordalor.api.responses.StreamItemsList;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class MetricStream {
    public List<StreamItem> items;
    public String next;
    public Meta meta;

    public void copyFromStream(StreamInteractionsList list) {
        items = list.items;
        next = list.next;
        meta = list.meta;

        if (items == null) items = new ArrayList<StreamItem>();
    }

    public void copyFromStream(StreamEventsList list) {
        items = list.items;
        // The events response names its next-page link nextURL rather than next.
        next = list.nextURL;
        meta = list.meta;

        if (items == null) items = new ArrayList<StreamItem>();
    }

    public void copyFromStream(StreamItemsList list) {
        items = list.items;
        next = list.next;
        meta = list.meta;

        if (items == null) items = new ArrayList<StreamItem>();
    }

    /**
     * A non-static inner class, so each Meta is tied to an enclosing MetricStream instance.
     */
    public class Meta {
        public DateTime oldest;
    }


}
