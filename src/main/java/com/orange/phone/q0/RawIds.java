package com.orange.phone.q0;

/**
 * Resource id constant for a raw resource; the value must match the generated resource table.
 */
public final class RawIds {
    public static final int rawResource = 2131755016;
}
