package com.tordalor.events;

/**
 * An attempt to save the results of a dragging operation.
 */
public class PersistMetricGridSortOrder {
}
