/*
 * Collects the id of each metric in a list, in the same order, keeping duplicates and null ids.
 */
package com.tordalor.util;

import com.tordalor.api.models.Metric;

import java.util.ArrayList;
import java.util.List;

public class MetricCollectionUtil {

    public static List<String> uidsFrom(List<Metric> collection) {

        List<String> result = new ArrayList<>();
        for ( Metric m : collection ) {
            result.add( m.id );
        }

        return result;
    }

}
