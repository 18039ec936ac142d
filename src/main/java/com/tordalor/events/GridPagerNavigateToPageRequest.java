/*
 * Holds the target page index for a navigation request, taken unchecked.
 */
package com.tordalor.events;

public class GridPagerNavigateToPageRequest {

    public int page;

    public GridPagerNavigateToPageRequest(int page) {
        this.page = page;
    }
}
