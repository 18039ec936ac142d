/*
 * Two enums with numeric codes. Graph.Type prints its code from toString, and typeFromString turns
 * those strings back into constants. DataRange instead prints a short label built by
 * titleForRange. Its numeric value is exposed through value(), which GraphRangeButton uses for
 * ordering.
 */
package com.tordalor.types;

public class Graph {
    public enum DataRange {
        UNSET(-1),
        DAY(1),
        WEEK(2),
        MONTH(3),
        SIX_MONTHS(4),
        YEAR(5),
        ALL(6),
        MAX(7);

        private int value;

        DataRange(int key) {
            this.value = key;
        }

        public int value() {
            return this.value;
        }

        /**
         * Unlike Type, this returns the display label, so WEEK prints "1w" rather than "2".
         */
        public String toString() {
            return Graph.titleForRange(this);
        }
    }

    public enum Type {
        UNSET(-1),
        LINE(1),
        BAR_ANY(2),
        BAR_STANDARD(3),
        DOUBLE(4);

        private int value;

        Type(int key) {
            value = key;
        }

        @Override
        public String toString() {
            // This is the inverse of typeFromString: LINE prints "1", and "1" parses back to LINE.
            return String.valueOf(value);
        }
    }

    /**
     * Matching is exact, and null or any unknown string gives UNSET: "5" or " 1" both become
     * UNSET.
     */
    public static Graph.Type typeFromString(String stringType) {
        Graph.Type type = Graph.Type.UNSET;
        if (stringType == null) return type;
        if (stringType.equals("-1")) type = Graph.Type.UNSET;
        else if (stringType.equals("1")) type = Graph.Type.LINE;
        else if (stringType.equals("2")) type = Graph.Type.BAR_ANY;
        else if (stringType.equals("3")) type = Graph.Type.BAR_STANDARD;
        else if (stringType.equals("4")) type = Graph.Type.DOUBLE;
        return type;
    }

    public static String titleForRange(Graph.DataRange aRange) {
        String title;
        // aRange must not be null, since switching on a null enum throws NullPointerException.
        switch (aRange) {
            case UNSET: {
                title = "";
                break;
            }
            case DAY: {
                title = "1d";
                break;
            }
            case WEEK: {
                title = "1w";
                break;
            }
            case MONTH: {
                title = "1m";
                break;
            }
            case SIX_MONTHS: {
                title = "6m";
                break;
            }
            case YEAR: {
                title = "1y";
                break;
            }
            case ALL: {
                title = "All";
                break;
            }
            case MAX: {
                title = "Max";
                break;
            }
            // Not reached with the current constants; it returns the same empty title as UNSET.
            default:
                title = "";

        }

        return title;
    }
}
