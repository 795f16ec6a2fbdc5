/*
 * Reacts to changes of the enabled flag. It logs an activation or deactivation analytics event,
 * then either reschedules the periodic job with an invalidated update time or cancels it.
 */
package com.orange.phone.spam.topspamlist;

import android.content.Context;

import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.MultiserviceTag;
import com.orange.phone.settings.SettingChangeListener;

class TopSpamListPrefsListener implements SettingChangeListener
{
    final Context context;

    TopSpamListPrefsListener(TopSpamListPrefs prefs, Context context)
    {
        this.context = context;
    }

    @Override
    public void onSettingChanged(String key, Object _enabled)
    {
        String str = TopSpamListPrefs.TAG;
        String text = "onSharedPreferenceChanged " + key + " enabled=" + _enabled;

        // The new value must be a non-null Boolean, or this cast throws.
        boolean enabled = (Boolean)_enabled;
        Analytics.getInstance().trackEvent(
                context,
                enabled ? MultiserviceTag.Event.ANTISPAM_DISCONNECT_MODE_ACTIVATION
                        : MultiserviceTag.Event.ANTISPAM_DISCONNECT_MODE_DEACTIVATION);
        if (enabled) {
            // invalidate cache and reschedule
            TopSpamListPeriodicService.schedulePeriodic(context, true);
        }
        else {
            // Cancels only the periodic job; a pending one-shot job stays scheduled.
            TopSpamListService.cancelPeriodicJob(context);
        }
    }
}
