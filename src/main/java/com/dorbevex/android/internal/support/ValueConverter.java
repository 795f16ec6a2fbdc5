/*
 * Small converters for values of unknown type.
 */
package com.dorbevex.android.internal.support;

/**
 * Conversions of the loosely typed values read from campaign JSON and attribute calls.
 */
public final class ValueConverter {

    private ValueConverter() {
    }

    /**
     * The value as a double; only numbers convert.
     */
    public static double toDouble(Object value) throws IllegalAccessException {
        // Any Number subclass converts, so Integer 3 gives 3.0; a numeric text such as "3" is not
        // a Number and ends in the exception below.
        if (value instanceof Number) {
            return ((Number) value).doubleValue();
        }
        throw new IllegalAccessException("Not a number : " + value);
    }

    public static String stringify(Object value) {
        // A null value becomes the four-letter text "null", never a null reference.
        return value == null ? "null" : value.toString();
    }
}
