/*
 * Names the page whose grid cells should be refreshed, as an int.
 */
package com.tordalor.events;

public class RefreshGridCells {
    public int page;

    public RefreshGridCells(int page) {
        this.page = page;
    }
}
