/*
 * After device boot, starts the multiservice service again if its config is active, and
 * reschedules the periodic top spam list job when that feature is enabled.
 */
package com.orange.phone.settings.multiservice;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.orange.phone.spam.topspamlist.TopSpamListPeriodicService;
import com.orange.phone.spam.topspamlist.TopSpamListPrefs;

public class BootCompletedReceiver extends BroadcastReceiver {

    private static final String TAG = BootCompletedReceiver.class.getSimpleName();

    @Override
    public void onReceive(Context context, Intent intent) {
        MultiServiceConfig conf = MultiServiceConfig.getInstance();

        // Other broadcast actions, a null config or an inactive config all skip every step below.
        if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())
                && conf != null && conf.isActive()) {
            MultiServiceService.start(context);

            // Nested under the active-config check, so the spam list job is rescheduled only when
            // multiservice is active as well.
            if (TopSpamListPrefs.getInstance().isEnabled()) {
                TopSpamListPeriodicService.schedulePeriodic(context, false);
            }
        }
    }
}
