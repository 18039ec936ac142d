package com.tordalor.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;

import com.tordalor.api.models.StreamItem;

import org.joda.time.DateTime;

import java.util.ArrayList;
import java.util.List;

/**
 * Headless, retained fragment that keeps a metric detail screen's events state across
 * configuration changes. The list starts empty, never null, because it is handed to the events
 * manager as is.
 */
public class MetricDetailData extends Fragment {

    public DateTime oldestEventFetched;
    public DateTime oldestEventInCollection;
    public List<StreamItem> valueUpdateEvents = new ArrayList<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setRetainInstance(true);
    }
}
