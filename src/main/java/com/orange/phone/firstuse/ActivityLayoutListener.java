/*
 * Runs a one-shot callback once the first-use permission explanation screen's container has been
 * laid out. It calls back into that activity so the bottom line can be shown or hidden, then
 * unregisters itself so later layout passes do not trigger it again.
 */
package com.orange.phone.firstuse;

import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;

class ActivityLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final FirstUsePermissionExplanationActivity activity;
    final RelativeLayout layout;

    ActivityLayoutListener(FirstUsePermissionExplanationActivity activiy, RelativeLayout layout) {
        activity = activiy;
        this.layout = layout;
    }

    @Override
    public void onGlobalLayout() {
        // Update the bottom line once the layout is done, then stop listening
        activity.updateBottomLineVisibility();
        this.layout.getViewTreeObserver().removeOnGlobalLayoutListener(this);
    }
}
