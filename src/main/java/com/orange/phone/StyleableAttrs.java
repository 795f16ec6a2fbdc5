package com.orange.phone;

import com.orange.labs.dialler.R;

/**
 * attribute sets for obtaining styled attributes
 */
public final class StyleableAttrs {
    /**
     * Arrays to pass to obtainStyledAttributes. The position of each id in an array is the index
     * to read in the TypedArray it returns; the attributes are declared in that order in
     * res/values/attrs_foundation.xml, so their ids ascend as obtainStyledAttributes needs.
     */
    public static final int[] bouncingImageButton = new int[]{R.attr.bouncingDrawable};
    public static final int[] PROGRESS_ARC_VIEW = new int[]{R.attr.progressArcStatus};
    public static final int[] SheetHeaderView = new int[]{
            R.attr.sheetHeaderMaxHeight,
            R.attr.sheetHeaderMinHeight
    };
    public static final int[] SheetLayout = new int[]{
            R.attr.sheetHeaderView,
            R.attr.sheetPeekView,
            R.attr.sheetScrollTarget
    };
}
