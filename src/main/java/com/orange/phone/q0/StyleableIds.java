/*
 * Groups int[] lists of attribute ids with small int constants, some of which name positions
 * inside those lists.
 */
package com.orange.phone.q0;

import com.orange.labs.dialler.R;

public final class StyleableIds {
    public static final int modeZero = 0;
    public static final int modeOne = 1;
    public static final int modeTwo = 2;
    /**
     * Position 0 of resizingTextEditText, its only entry R.attr.resizingMinTextSize; it must
     * change if that array's order changes.
     */
    public static final int resizingTextEditTextMinTextSize = 0;
    public static final int limitTen = 10;
    public static final int typeOne = 1;
    public static final int typeTwo = 2;
    public static final int typeThree = 3;
    /**
     * Three attributes from R.attr; this class declares no index constants for their positions.
     */
    public static final int[] firstStyleable = {R.attr.rippleStrokeColor, R.attr.rippleDisabledColor, R.attr.rippleOutlined};
    public static final int[] resizingTextEditText = {R.attr.resizingMinTextSize};
    /**
     * Mixes plain-number ids with app attribute ids, so any code that reads entries by position
     * depends on this exact order.
     */
    public static final int[] thirdStyleable = {16842901, 16842902, 16842903, 16842904, 16842906, 16842907, 16843105, 16843106, 16843107,
            16843108, 16843692, 2130968799, 2130969058};
    public static final int[] fourthStyleable = {16842906, 16842927, 16843088, 16843296, 2130968647, 2130968648, 2130968649, 2130968650,
            2130968651, 2130968652, 2130968653, 2130968654, 2130968655, 2130968747, 2130968748, 2130968749,
            2130968750, 2130968773, 2130968774, 2130968816, 2130968817, 2130968818, 2130968822, 2130968823,
            2130968824, 2130968962, 2130968963, 2130968964, 2130968965, 2130968966};
}
