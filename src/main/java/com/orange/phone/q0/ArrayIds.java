/*
 * Holds four fixed integer constants under shared names, with no logic of its own.
 */
package com.orange.phone.q0;

public final class ArrayIds {
    public static final int firstArray = 2130903042;
    public static final int secondArray = 2130903043;
    public static final int thirdArray = 2130903045;
    public static final int fourthArray = 2130903046;
}
