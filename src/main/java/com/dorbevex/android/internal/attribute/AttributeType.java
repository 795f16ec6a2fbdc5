/*
 * Lists the seven kinds of value a user attribute can hold.
 */
package com.dorbevex.android.internal.attribute;

/**
 * Type of a user attribute value; stored by name, and used to give the value back in its type.
 */
public enum AttributeType {
    STRING,
    INTEGER,
    LONG,
    DOUBLE,
    FLOAT,
    BIG_DECIMAL,
    BOOLEAN
}
