/*
 * Restarts the app from its launch intent, clearing the current task. Nothing happens if the
 * package has no launch intent. The activity argument is not kept.
 */
package com.dorbevex.android.internal.activities;

import android.content.Intent;
import android.view.View;

class RestartAppListener implements View.OnClickListener {
    RestartAppListener(DeviceIdActivity activity) {
    }

    public void onClick(View v) {
        Intent i = v.getContext().getPackageManager().getLaunchIntentForPackage(v.getContext().getPackageName());
        if (i != null) {
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            // CLEAR_TASK takes effect only together with NEW_TASK and clears the existing task
            // before the entry activity starts.
            i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
            v.getContext().startActivity(i);
        }
    }
}
