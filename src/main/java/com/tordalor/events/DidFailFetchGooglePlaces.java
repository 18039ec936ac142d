/*
 * Marker event with no fields for a failed places fetch.
 */
package com.tordalor.events;

public class DidFailFetchGooglePlaces {
}
