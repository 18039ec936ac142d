/*
 * Gradient kinds, each with a numeric code that toString returns as text: VERTICAL prints "2" and
 * NONE prints "-1".
 */
package com.tordalor.types;

public class Gradient {
    public enum Type {
        NONE(-1),
        RADIAL(1),
        VERTICAL(2),
        HORIZONTAL(3);

        private int value;

        Type(int key) {
            value = key;
        }

        @Override
        public String toString() {
            return String.valueOf(value);
        }
    }
}
