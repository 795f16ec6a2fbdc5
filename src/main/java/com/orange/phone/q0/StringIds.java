/*
 * Declares four consecutive integer constants under fixed names, and holds no logic.
 */
package com.orange.phone.q0;

public final class StringIds {
    public static final int firstString = 2131034115;
    public static final int secondString = 2131034116;
    public static final int thirdString = 2131034117;
    public static final int fourthString = 2131034118;
}
