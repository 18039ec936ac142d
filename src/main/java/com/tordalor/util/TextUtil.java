package com.tordalor.util;

public class TextUtil {

    /**
     * True for null, empty or whitespace-only strings.
     */
    public static boolean isBlank(String text) {
        return text == null || text.trim().isEmpty();
    }

    /**
     * Drops every character of charsToRemove from source, e.g. ("1,234", ",") gives "1234".
     */
    public static String removeCharacters(String source, String charsToRemove) {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < source.length(); i++) {
            char c = source.charAt(i);
            if (charsToRemove.indexOf(c) < 0) {
                builder.append(c);
            }
        }
        return builder.toString();
    }
}
