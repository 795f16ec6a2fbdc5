/*
 * Layout listener that removes itself on its first callback, so it acts as a one-time hook on a
 * layout pass.
 */
package com.orange.incallui;

import android.view.ViewGroup;
import android.view.ViewTreeObserver;

class RemoveLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final ViewTreeObserver observer;
    final ViewGroup group;

    RemoveLayoutListener(CallCardFragment callCardFragment, ViewTreeObserver viewTreeObserver, ViewGroup viewGroup) {
        this.observer = viewTreeObserver;
        this.group = viewGroup;
    }

    @Override
    public void onGlobalLayout() {
        ViewTreeObserver viewTreeObserver = this.observer;
        // A dead stored observer can't be used, so the group's current observer is asked instead.
        if (!viewTreeObserver.isAlive()) {
            viewTreeObserver = this.group.getViewTreeObserver();
        }
        viewTreeObserver.removeOnGlobalLayoutListener(this);
    }
}
