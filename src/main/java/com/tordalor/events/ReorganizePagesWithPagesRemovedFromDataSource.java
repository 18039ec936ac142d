/*
 * Carries the indexes of pages removed from a data source and prints them for logging. toString
 * always emits the brackets, so a null or empty list gives " removedPageIndexes=[]".
 */
package com.tordalor.events;

import com.tordalor.util.CollectionsUtil;

import java.util.List;

public class ReorganizePagesWithPagesRemovedFromDataSource {

    public List<Integer> removedPageIndexes;

    public ReorganizePagesWithPagesRemovedFromDataSource(List<Integer> removedPageIndexes) {
        this.removedPageIndexes = removedPageIndexes;
    }

    @Override
    public String toString() {
        final StringBuilder buf = new StringBuilder();
        buf.append(" removedPageIndexes=[");
        // For a non-empty list such as [0, 2], CollectionsUtil.join is given ", " as the separator
        // between the indexes.
        if (removedPageIndexes != null && !removedPageIndexes.isEmpty()) {
            buf.append(CollectionsUtil.join(removedPageIndexes, ", "));
        }
        buf.append("]");
        return buf.toString();
    }
}
