package com.orange.phone.q0;

/**
 * Resource id constant for a layout; the value must match the generated resource table.
 */
public final class LayoutIds {
    public static final int mainLayout = 2130968768;
}
