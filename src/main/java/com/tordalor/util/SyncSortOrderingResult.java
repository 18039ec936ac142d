/*
 * Holds the outcome of syncing a sort order: whether the page structure changed, which page
 * indexes changed, and which were removed, and toString prints all three.
 */
package com.tordalor.util;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SyncSortOrderingResult {
    public boolean changedPageStructure;
    /**
     * As a set, an index recorded twice is listed once, and toString prints the indexes in HashSet
     * order, which is not sorted.
     */
    public Set<Integer> changedPages = new HashSet<>();
    /**
     * Starts null, unlike changedPages, until someone assigns a list.
     */
    public List<Integer> removedPageIndexes;

    @Override
    public String toString() {
        StringBuilder buf = new StringBuilder();
        buf
                .append(" changedPageStructure=").append(changedPageStructure)
                .append(", changedPages=[").append(CollectionsUtil.join(changedPages, ", ")).append("]")
                .append(", removedPageIndexes=[").append(CollectionsUtil.join(removedPageIndexes, ", ")).append("]");
        return buf.toString();
    }
}
