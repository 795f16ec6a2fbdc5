/*
 * Measures whether a ScrollView's first child overflows the space left inside its padding.
 */
package com.orange.phone.util;

import android.view.View;
import android.widget.ScrollView;

/**
 * Helpers for screens laid out in a ScrollView.
 */
public final class ScrollViewHelper {

    private ScrollViewHelper() {
    }

    /**
     * True when the content is taller than the room the scroll view gives it, so the user can
     * scroll. Meant to be called once the view has been laid out.
     */
    public static boolean isScrollable(ScrollView scrollView) {
        if (scrollView == null || scrollView.getChildCount() == 0) {
            return false;
        }
        View child = scrollView.getChildAt(0);
        // The room is the view's height minus its top and bottom padding: a height of 800 with 16
        // of padding on each side leaves 768, so a child 900 tall gives true and one 768 tall
        // gives false.
        int room = scrollView.getHeight() - scrollView.getPaddingTop() - scrollView.getPaddingBottom();
        return child.getHeight() > room;
    }
}
