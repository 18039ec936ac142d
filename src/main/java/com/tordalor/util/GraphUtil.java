/*
 * Chooses the graph type to force for a metric: standard bar for step counters, double for
 * financial metrics, and any-bar otherwise.
 */
package com.tordalor.util;

import com.tordalor.api.models.Metric;
import com.tordalor.types.Graph;

public class GraphUtil {

    public static Graph.Type forcedBarGraphTypeForMetric( Metric aMetric ) {
        Graph.Type type;
        // Step counting is tested first, so a metric that is both gets BAR_STANDARD.
        if ( aMetric.isStepCounter() ) {
            type = Graph.Type.BAR_STANDARD;
        }
        else
        if ( aMetric.isFinancial() ) {
            type = Graph.Type.DOUBLE;
        }
        else {
            type = Graph.Type.BAR_ANY;
        }
        return type;
    }
}
