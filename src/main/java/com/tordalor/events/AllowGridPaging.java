/*
 * Event object carrying one flag that turns dashboard grid paging on or off.
 */
package com.tordalor.events;

public class AllowGridPaging {
    public boolean enabled;

    public AllowGridPaging(boolean allowPaging) {
        this.enabled = allowPaging;
    }
}
