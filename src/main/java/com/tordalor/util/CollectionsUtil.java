package com.tordalor.util;

import java.util.Collection;

public class CollectionsUtil {

    /**
     * Joins the items' string forms with the separator, e.g. [1, 2] and ", " give "1, 2". A null
     * collection gives "".
     */
    public static String join(Collection<?> items, String separator) {
        StringBuilder builder = new StringBuilder();
        if (items != null) {
            boolean first = true;
            for (Object item : items) {
                if (!first) {
                    builder.append(separator);
                }
                builder.append(item);
                first = false;
            }
        }
        return builder.toString();
    }
}
