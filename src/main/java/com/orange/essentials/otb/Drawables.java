/*
 * Aliases for the icon resource ids used to draw the expand and collapse state of a badge row.
 */
package com.orange.essentials.otb;

import com.orange.labs.dialler.R;

/**
 * Icons of the trust badge rows.
 */
public final class Drawables {
    public static final int collapse_icon = R.drawable.otb_collapse_icon;
    public static final int expand_icon = R.drawable.otb_expand_icon;

    private Drawables() {
    }
}
