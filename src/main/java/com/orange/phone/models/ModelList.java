/*
 * Holds a single int constant, assigned once in a static initializer.
 */
package com.orange.phone.models;

public final class ModelList {
    // array resource id
    public static final int RESOURCE_ID;

    static {
        RESOURCE_ID = 2130903061;
    }
}
