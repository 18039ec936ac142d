/*
 * Stand-in for ShinobiCharts' SimpleDataAdapter (com.shinobicontrols.charts), replacing the
 * commercial ShinobiCharts library: the plain list-backed DataAdapter.
 */
package com.shinobicontrols.charts;

public class SimpleDataAdapter<X, Y> extends DataAdapter<X, Y> {
}
