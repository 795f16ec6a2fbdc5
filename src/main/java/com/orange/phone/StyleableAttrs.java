package com.orange.phone;

/**
 * attribute sets for obtaining styled attributes
 */
public final class StyleableAttrs {
    /**
     * Arrays to pass to obtainStyledAttributes. The position of each id in an array is the index
     * to read in the TypedArray it returns.
     */
    public static final int[] toolbarThemeAttrs = new int[]{2130968646};
    public static final int[] searchBarThemeAttrs = new int[]{2130968952};
    public static final int[] tabThemeAttrs = new int[]{
            2130968942,
            2130968946
    };
    public static final int[] dialpadThemeAttrs = new int[]{
            2130968814,
            2130968859,
            2130968988
    };
}
