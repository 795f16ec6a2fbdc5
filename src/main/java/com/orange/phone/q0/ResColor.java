/*
 * Holds R.style ids, not colours. defaultTextAppearance points at OdLinkTextAppearance and
 * textAppearance at BubbleTextAppearance, so field and style names differ.
 */
package com.orange.phone.q0;

import com.orange.labs.dialler.R;

/**
 * Styles and text appearances applied from code.
 */
public final class ResColor {
    public static final int defaultTextAppearance = R.style.OdLinkTextAppearance;
    public static final int listDivider = R.style.ListDividerStyle;
    public static final int textAppearance = R.style.BubbleTextAppearance;
    public static final int themeStyle = R.style.DialerTheme;
}
