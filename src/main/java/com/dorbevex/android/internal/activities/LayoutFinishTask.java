/*
 * Runnable that InAppTemplateActivity.onClose posts to the main looper. It plays the layout's exit
 * animation and finishes the activity directly if the animation does not start.
 */
package com.dorbevex.android.internal.activities;

import com.dorbevex.android.view.InAppLayout;

class LayoutFinishTask implements Runnable {
    final InAppTemplateActivity activity;

    LayoutFinishTask(InAppTemplateActivity activity) {
        this.activity = activity;
    }

    public void run() {
        InAppLayout layout = this.activity.layout;
        if (!layout.playExitAnimation(this.activity, this.activity)) {
            this.activity.finish();
        }
    }
}
