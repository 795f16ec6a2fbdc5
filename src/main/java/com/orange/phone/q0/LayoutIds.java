package com.orange.phone.q0;

/**
 * Default style attribute of the app's edit texts.
 */
public final class LayoutIds {
    public static final int mainLayout = android.R.attr.editTextStyle;
}
