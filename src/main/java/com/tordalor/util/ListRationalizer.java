/*
 * Removes repeated strings from a list, or from a list of pages, keeping the first occurrence of
 * each string and the original order.
 */
package com.tordalor.util;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ListRationalizer {

    /**
     * One set spans all pages, so a string seen on an earlier page is dropped from later pages,
     * and pages left empty are omitted; e.g. [[a,b],[b],[c,a]] becomes [[a,b],[c]].
     */
    public static List<List<String>> cleanUpTwoDimensionalList(List<List<String>> listWithCruftyDuplicates) {

        HashSet<String> allItems = new HashSet<>();
        List<List<String>> returnArray = new ArrayList<>();

        for (List<String> nextPage : listWithCruftyDuplicates) {
            List<String> newPage = new ArrayList<>();
            for (String nextItem : nextPage) {
                if (!allItems.contains(nextItem)) {
                    newPage.add(nextItem);
                    allItems.add(nextItem);
                }
            }
            if (newPage.size() > 0) {
                returnArray.add(newPage);
            }
        }

        return returnArray;
    }

    public static List<String> removeDuplicates( List<String> listWithCruftyDuplicates ) {

        List<String> returnArray = new ArrayList<>();
        for ( String item :listWithCruftyDuplicates) {
            // indexOf scans the output with equals, so the cost grows with the square of the
            // length; [a,b,a,c,b] gives [a,b,c].
            if ( returnArray.indexOf( item ) == -1 ) {
                returnArray.add( item );
            }
        }
        return returnArray;
    }
}
