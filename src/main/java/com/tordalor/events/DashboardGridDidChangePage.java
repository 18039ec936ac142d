/*
 * Event carrying a dashboard grid page number, stored exactly as passed in.
 */
package com.tordalor.events;

public class DashboardGridDidChangePage {
    public int page;

    public DashboardGridDidChangePage(int page) {
        this.page = page;
    }
}
