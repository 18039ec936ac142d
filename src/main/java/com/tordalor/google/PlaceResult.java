package com.tordalor.google;

/**
 * One entry of the "results" array of a Places text search, filled by Gson. Only the fields the
 * app reads are mapped.
 */
public class PlaceResult {

    public String name;
    public String formatted_address;
    public Geometry geometry;

    public double getLat() {
        return geometry.location.lat;
    }

    public double getLng() {
        return geometry.location.lng;
    }

    public static class Geometry {
        public Location location;
    }

    public static class Location {
        public double lat;
        public double lng;
    }
}
