/*
 * Compares the window's visible height at each global layout with the height from the layout
 * before and calls the listener when it changes. The helper registers itself on the content's tree
 * observer when it is built.
 */
package com.orange.phone.business.alias.activity;

import android.graphics.Rect;
import android.view.View;
import android.view.ViewTreeObserver;

/**
 * Watches the visible part of the window around a scrolled content: when it shrinks, as when the
 * keyboard opens, the listener scrolls to the bottom so the lower fields and buttons stay in
 * sight; when it grows back, the listener is told the scroll may be reset.
 */
class ScrollToBottomHelper implements ViewTreeObserver.OnGlobalLayoutListener {

    private final View content;
    private final ScrollToBottomListener listener;
    private final Rect visibleFrame = new Rect();
    /**
     * -1 means no layout has been seen yet.
     */
    private int visibleHeight = -1;

    ScrollToBottomHelper(View content, ScrollToBottomListener listener) {
        this.content = content;
        this.listener = listener;
        content.getViewTreeObserver().addOnGlobalLayoutListener(this);
    }

    @Override
    public void onGlobalLayout() {
        content.getWindowVisibleDisplayFrame(visibleFrame);
        int height = visibleFrame.height();
        // The first layout only records the height.
        if (visibleHeight != -1) {
            // For example, a drop from 1800 px to 1000 px calls scrollToBottom and the rise back
            // calls onScrollReset; an equal height does nothing.
            if (height < visibleHeight) {
                listener.scrollToBottom();
            } else if (height > visibleHeight) {
                listener.onScrollReset();
            }
        }
        visibleHeight = height;
    }
}
