/*
 * Permission levels, each with a numeric rank from VIEW at 0 to CHANGE_PERMISSIONS at 3. rank()
 * exposes the number for comparisons, and toString prints it, so EDIT gives "2".
 */
package com.tordalor.types;

public class PermissionAccessLevel {

    public enum Level {
        VIEW(0),
        UPDATE(1),
        EDIT(2),
        CHANGE_PERMISSIONS(3);

        private int value;

        Level(int key) {
            this.value = key;
        }

        public int rank() {
            return this.value;
        }

        @Override
        public String toString() {
            return String.valueOf(value);
        }
    }
}
