package com.tordalor.util;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;
import java.util.Map;

public class UriUtil {

    /**
     * Turns the query string of a URL into a map of decoded names and values; the rest of the URL
     * is ignored. For example "http://host/v1/x?after=12&count=5" gives {after=12, count=5}. A URL
     * without a query gives an empty map.
     */
    public static Map<String, String> queryStringToMap(String url) {
        Map<String, String> map = new HashMap<String, String>();

        int start = url.indexOf('?');
        if (start < 0) {
            return map;
        }
        String query = url.substring(start + 1);

        for (String pair : query.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int equals = pair.indexOf('=');
            String name = (equals < 0) ? pair : pair.substring(0, equals);
            String value = (equals < 0) ? "" : pair.substring(equals + 1);
            map.put(decode(name), decode(value));
        }
        return map;
    }

    private static String decode(String text) {
        try {
            return URLDecoder.decode(text, "UTF-8");
        } catch (UnsupportedEncodingException ex) {
            throw new RuntimeException(ex);
        }
    }
}
