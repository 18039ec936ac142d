/*
 * Holds the state of one graph-range button: its range, a label, and hidden and selected flags.
 * The label starts as titleForRange of the range and can be overridden. The comparator sorts
 * buttons by the range's numeric value, so UNSET (-1) comes first and MAX (7) last.
 */
package com.tordalor.types;

import java.util.Comparator;

public class GraphRangeButton {
    public String label;
    public Graph.DataRange dataRange;
    public boolean hidden = false;
    public boolean selected = false;

    public GraphRangeButton(Graph.DataRange dataRange) {
        this.dataRange = dataRange;
        // dataRange must be non-null here, because titleForRange switches on it.
        this.label = Graph.titleForRange(dataRange);
    }

    public void setHidden(boolean hidden) {
        this.hidden = hidden;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }

    public void setLabel(String label) {
        this.label = label;
    }

    public static Comparator<GraphRangeButton> getComparator() {
        return new Comparator<GraphRangeButton>() {
            @Override
            public int compare(GraphRangeButton d1, GraphRangeButton d2) {
                int v1 = d1.dataRange.value();
                int v2 = d2.dataRange.value();
                // Returns exactly 1, 0 or -1, e.g. DAY (1) against YEAR (5) gives -1.
                return v1 > v2 ? 1 : v1 == v2 ? 0 : -1;
            }
        };
    }
}
