/*
 * Holds the new page count as a plain int.
 */
package com.tordalor.events;

public class SubscriptionUpdateSessionPageCountChange {

    public int pageCount;

    public SubscriptionUpdateSessionPageCountChange(int pageCount) {
        this.pageCount = pageCount;
    }
}
