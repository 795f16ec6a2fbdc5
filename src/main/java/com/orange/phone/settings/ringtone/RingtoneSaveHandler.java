/*
 * Receives the result of saving a ringtone for one list item. On success it updates the activity's
 * selection to the new default and logs the choice to analytics. When the system demands user
 * consent, it launches the consent screen carried by the exception.
 */
package com.orange.phone.settings.ringtone;

import android.app.RecoverableSecurityException;
import android.content.Context;
import android.content.IntentSender;

import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.util.VersionUtils;

class RingtoneSaveHandler implements RingtoneSaveCallback {

    final RingtoneActivity activity;
    final Context context;
    final RingtoneItem item;

    RingtoneSaveHandler(RingtoneActivity activity, Context context, RingtoneItem item) {
        this.activity = activity;
        this.context = context;
        this.item = item;
    }

    @Override
    public void onSaved(String newName) {
        // The saved tone is now the default: its row is selected and the device check cleared.
        activity.updateSelection(newName);

        Analytics.getInstance().trackEvent(context, CoreTag.Event.RINGTONES_SELECTED,
                RingtoneActivity.createResultBundle(item));
    }

    @Override
    public void onPermissionRequired(RingtoneItem ringtoneItem,
                                     RecoverableSecurityException securityException) {
        // The consent flow exists only on Android 10 and later; on older versions nothing happens.
        if (VersionUtils.isAtLeastQ()) {
            try {
                IntentSender intentSender = securityException
                        .getUserAction()
                        .getActionIntent()
                        .getIntentSender();

                // Started with request code 2; the item's result bundle is passed as the options
                // argument.
                activity.startIntentSenderForResult(
                        intentSender, 2,
                        null,
                        0,
                        0,
                        0,
                        RingtoneActivity.createResultBundle(item));
            } catch (IntentSender.SendIntentException ex) {
                // The permission request for the pending update could not be sent
            }
        }
    }
}
