package com.tordalor.dynamicgrid;

import java.util.Map;

/**
 * An interface implemented by adapters whose items can be reordered in a dynamic grid.
 */
public interface DynamicGridAdapterInterface {
    /**
     * Moves an item to a new position.
     * @param originalPosition current position of the item
     * @param newPosition position the item is moved to
     */
    void reorderItems(int originalPosition, int newPosition);

    /**
     * An implementation of this interface should return the column
     * count of the grid.
     * @return number of columns in the grid
     */
    public int getColumnCount();

    /**
     * Takes a map with Integer keys and values; the implementation decides how the entries are
     * applied.
     */
    void doShuffle(Map<Integer,Integer> mFromPositionMap);
    /**
     * Returns visibility flags keyed by Integer; the meaning of the keys is up to the
     * implementation.
     */
    Map<Integer,Boolean> getViewVisibilityMap();
    Map<Integer,Integer> getPositionChangeMap();

}
