package com.orange.phone.contact.contactcard;

import android.content.res.Configuration;
import android.view.ViewTreeObserver;

/**
 * One-shot layout listener that opens the bottom sheet according to orientation and starts the
 * reminder button animation.
 */
class BouncingLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final ContactCardActivity activity;

    BouncingLayoutListener(ContactCardActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onGlobalLayout() {
        // Only needed once, after the first layout pass
        activity.sheetLayout.getViewTreeObserver().removeOnGlobalLayoutListener(this);

        // Set up the bottom sheet
        int screenOrientation = activity.getResources().getConfiguration().orientation;
        // Portrait and landscape call different sheet setup methods.
        if (Configuration.ORIENTATION_PORTRAIT == screenOrientation) {
            activity.sheetLayout.peek();
        } else {
            activity.sheetLayout.expand();
        }

        // Set up the reminder button
        activity.callReminderButton.animateBouncingViewAndShadow(activity.showReminder);
    }
}
