package com.tordalor.events;

import com.tordalor.google.PlacesResults;

/**
 * Event posted when Google Places results have been fetched.
 */
public class DidFetchGooglePlaces {
    public PlacesResults results;

    /**
     * Does not extend BaseEvent, so a failure is signalled by a separate event type.
     */
    public DidFetchGooglePlaces(PlacesResults results) {
        this.results = results;
    }
}
