package com.orange.phone;

import android.view.View;
import android.view.ViewTreeObserver;

/**
 * A one-shot listener that positions the floating action button once the activity's views
 * have been laid out.
 */
class SearchLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {

    final View anchorView;

    final DialtactsActivity activity;

    SearchLayoutListener(DialtactsActivity activity,
            View anchorView) {
        this.activity = activity;
        this.anchorView = anchorView;
    }

    @Override
    public void onGlobalLayout() {
        // The observer is fetched again from the anchor, because the one this listener was added
        // to may no longer be alive.
        ViewTreeObserver viewTreeObserver = anchorView.getViewTreeObserver();
        if (!viewTreeObserver.isAlive()) {
            // A new observer may have been set for this View
            return;
        }
        // Removed before doing any work, so the button is positioned only once, after the first
        // layout pass, when the width is known.
        viewTreeObserver.removeOnGlobalLayoutListener(this);
        int width = activity.dragLayout.getWidth();
        activity.fabController.setContainerWidth(width);
        activity.fabController.moveTo(activity.getFabTargetPosition(), false);
    }
}
