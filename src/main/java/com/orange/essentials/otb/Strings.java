/*
 * Constants for the expanded and collapsed state words; the private constructor keeps the class
 * from being created.
 */
package com.orange.essentials.otb;

import com.orange.labs.dialler.R;

/**
 * Words read out with a trust badge row's title to tell its state.
 */
public final class Strings {
    public static final int expanded = R.string.otb_expanded;
    public static final int collapsed = R.string.otb_collapsed;

    private Strings() {
    }
}
