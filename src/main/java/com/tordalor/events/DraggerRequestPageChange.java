/*
 * Asks for a page change for one metric; direction is meant to be LEFT (-1) or RIGHT (1), which
 * the constructor does not check.
 */
package com.tordalor.events;

public class DraggerRequestPageChange {

    public static int LEFT = -1;
    public static int RIGHT = 1;

    public String metricId;
    public int direction;

    public DraggerRequestPageChange(String metricId, int direction) {
        this.metricId = metricId;
        this.direction = direction;
    }
}
