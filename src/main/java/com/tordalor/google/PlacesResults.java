/*
 * Response shape for Places text search; results maps the JSON array of places.
 */
package com.tordalor.google;

import java.util.ArrayList;

public class PlacesResults {

    public ArrayList<PlaceResult> results;

}
