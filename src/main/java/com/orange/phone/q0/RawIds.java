/*
 * Republishes the emergency_numbers raw resource id under a shorter field name.
 */
package com.orange.phone.q0;

import com.orange.labs.dialler.R;

public final class RawIds {
    public static final int rawResource = R.raw.emergency_numbers;
}
