/*
 * Holds one int type value for a request; nothing else is carried.
 */
package com.tordalor.events;

public class DiscoverRequest {
    public int type;

    public DiscoverRequest(int type) {
        this.type = type;
    }
}
