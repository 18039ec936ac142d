package com.tordalor.api.models;

import com.tordalor.util.SortOrderUtil;

import java.util.List;

public class UserPreferences {
    private static final String TAG = UserPreferences.class.getSimpleName();

    public String userId;
    public String measurementSystem;
    public String sortOrder;                   // compact version of sort order on server
    public String badgeMetricId;               // thing on dashboard we want to put the badge count on


    /**
     * Transient, so Java serialization skips it; rebuild it from sortOrder with expandSortOrder().
     */
    public transient List<List<String>> expandedSortOrder;

    // expands the compact sortOrder into expandedSortOrder
    public boolean expandSortOrder() {
        // Replaces any earlier expansion, and the method always returns true.
        expandedSortOrder = SortOrderUtil.expandAndReturn(this.sortOrder);
        return true;
    }

}
