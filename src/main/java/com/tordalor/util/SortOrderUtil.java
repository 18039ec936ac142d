package com.tordalor.util;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

/**
 * Utility class to convert back and forth between the numerous string format of data and
 * it's expanded array equivalent.  The latter is much easier to deal with when manipulating
 * sorted tiles across pages
 */
public class SortOrderUtil {
    private static final String TAG = "SortOrderUtil";
    /**
     * Null until expand() runs; holds one list of metric ids per page.
     */
    public List<List<String>> expanded;
    private String original = null;

    public SortOrderUtil() {

    }

    public SortOrderUtil(String original) {
        this.original = original;
    }

    // Build a packed (one liner) json array of arrays string from the expanded pages
    // This is suppose to look like [[],[],[23,43,45,56]]
    public static String compress(List<List<String>> expanded) {
        // Ids are put as strings, so they are written quoted, e.g. [[],["23","43"]].
        JSONArray compressed = new JSONArray();
        for (int i = 0; i < expanded.size(); i++) {
            JSONArray pageArray = new JSONArray();
            for (int j = 0; j < expanded.get(i).size(); j++) {
                pageArray.put(expanded.get(i).get(j));
            }
            compressed.put(pageArray);
        }
        return compressed.toString();
    }

    /**
     * Expands the compressed json array of arrays to an array for easier manipulation
     *
     * @param compressed -
     *                   compressed string
     * @return array data
     */
    public static List<List<String>> expandAndReturn(String compressed) {
        // Null or malformed input gives an empty list. A failure partway keeps the pages parsed
        // before it.
        List<List<String>> expanded = new ArrayList<>();
        if (compressed != null) {
            try {
                JSONArray data = new JSONArray(compressed);
                if (data != null && data.length() > 0) {
                    int pages = data.length();
                    for (int i = 0; i < pages; i++) {
                        JSONArray pageArray = data.getJSONArray(i);
                        int elements = pageArray.length();
                        List<String> metricIdArray = new ArrayList<>();
                        for (int j = 0; j < elements; j++) {
                            // getString turns numeric entries into their text, so [[23]] yields
                            // "23".
                            String metricId = pageArray.getString(j);
                            metricIdArray.add(metricId);
                        }
                        expanded.add(metricIdArray);
                    }
                }
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
        return expanded;
    }

    /**
     * Expands the compressed json array of arrays to an array for easier manipulation
     *
     * @return if expansion was successful
     */
    public boolean expand() {
        // Reset on each call, so earlier changes to expanded are discarded.
        expanded = new ArrayList<>();

        if (original != null) {
            try {
                JSONArray data = new JSONArray(original);
                if (data != null && data.length() > 0) {
                    int pages = data.length();
                    for (int i = 0; i < pages; i++) {
                        JSONArray pageArray = data.getJSONArray(i);
                        int elements = pageArray.length();
                        List<String> metricIdArray = new ArrayList<>();
                        for (int j = 0; j < elements; j++) {
                            String metricId = pageArray.getString(j);
                            metricIdArray.add(metricId);
                        }
                        expanded.add(metricIdArray);
                    }
                }
                // Returns true also for an empty array. It returns false for null or malformed
                // input, where expanded may hold only the pages read before the error.
                return true;
            } catch (JSONException e) {
                Log.i(TAG, e.getMessage());
            }
        }
        return false;
    }

    /**
     * expanded must be set first or this throws. Only the first occurrence on each page is
     * removed, and the result is always true.
     */
    public boolean removeMetricId(String metricId) {
        for (int page = 0, len = expanded.size(); page < len; page++) {
            List<String> arrayPage = expanded.get(page);
            arrayPage.remove(metricId);
        }
        return true;
    }

    /**
     * Takes expanded data and returns a compressed JSON array
     *
     * @return JSON array of arrays compressed to a string
     */
    public String compress() {
        JSONArray compressed = new JSONArray();
        for (int i = 0; i < expanded.size(); i++) {
            JSONArray pageArray = new JSONArray();
            for (int j = 0; j < expanded.get(i).size(); j++) {
                pageArray.put(expanded.get(i).get(j));
            }
            compressed.put(pageArray);
        }
        return compressed.toString();
    }

    /**
     * insert metric id at supplied index of page, or at end of page if index is -1
     *
     * @param metricId id to insert
     * @param page     page index
     * @param index    position on the page, or -1 for the end
     * @return true
     */
    public boolean insertOnPageAtIndex(String metricId, int page, int index) {
        // Parses original on first use. If that fails, expanded is empty and an empty page is
        // added below.
        if (expanded == null) {
            expand();
        }

        // an empty page is appended when there are no pages yet or the
        // supplied page is one past the last one
        int numberOfPages = expanded.size();
        if(numberOfPages == 0 || page >= numberOfPages) {
            expanded.add(new ArrayList<String>());
        }

        if (page > expanded.size()) {
            throw new IllegalArgumentException(String.format("Cannot insert at invalid page:%s, max is: %s", page, expanded.size()));
        }

        // -1 appends. Any other index goes to List.add, which throws IndexOutOfBoundsException
        // outside 0 to the page size.
        if (index == -1) {
            expanded.get(page).add(metricId);
        } else {
            expanded.get(page).add(index, metricId);
        }
        return true;
    }

    /**
     * insert metric id at end of page.
     *
     * @param metricId id to insert
     * @param page     page index
     * @return true
     */
    public boolean insertAtEndOfPage(String metricId, int page) {
        return insertOnPageAtIndex(metricId, page, -1);
    }
}
