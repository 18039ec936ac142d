/*
 * Stand-in for ShinobiCharts' Title (com.shinobicontrols.charts), replacing the commercial
 * ShinobiCharts library: only the title position enum the app uses.
 */
package com.shinobicontrols.charts;

public class Title {
    public enum Position {
        BOTTOM_OR_LEFT
    }
}
