/*
 * Marker event with no fields for a failed Facebook user check.
 */
package com.tordalor.events;

public class DidFailFacebookUserExists {
}
