/*
 * Runnable posted after the display timeout. It asks the in-app activity to close only if the
 * activity is not paused when it runs.
 */
package com.dorbevex.android.internal.activities;

class DelayedCloseTask implements Runnable {
    final InAppTemplateActivity activity;

    DelayedCloseTask(InAppTemplateActivity activity) {
        this.activity = activity;
    }

    public void run() {
        if (!this.activity.paused) {
            this.activity.onClose();
        }
    }
}
