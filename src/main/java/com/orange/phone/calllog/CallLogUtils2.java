package com.orange.phone.calllog;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.provider.CallLog;

import com.orange.phone.util.TelecomHelper;
import com.orange.phone.util.UserUnlockUtils;
import com.orange.phone.util.PermissionUtils;

/**
 * Helpers for detecting an empty call log and deciding whether to prompt the user about it.
 */
public class CallLogUtils2 {

    /**
     * Returns whether the phone has any call log entries in the call log.
     *
     * @param context used to query the call
     * @return true if the phone has any call, otherwise false
     */
    static boolean hasCallLogEntries(Context context) {
        boolean hasEntries;
        // Only the existence of entries matters, so the query is capped at 5 rows and returns only
        // the id.
        final Uri uri = TelecomHelper.getCallLogUri(context).buildUpon().appendQueryParameter(CallLog.Calls.LIMIT_PARAM_KEY, Integer.toString(5)).build();
        // A null cursor counts as no entries. Provider errors are caught and reported as "has
        // entries" so the empty-log dialog is suppressed.
        try (Cursor cursor = context.getContentResolver().query(uri, new String[]{CallLog.Calls._ID}, null, null, CallLog.Calls.DEFAULT_SORT_ORDER);) {
            hasEntries = (cursor != null) && (cursor.getCount() > 0);
        } catch (RuntimeException e) {
            // DB error. Return false by default, so that we do not display empty call log information.
            hasEntries = false;
        }
        return hasEntries;
    }

    /**
     * Check if the call log is empty, and if it is, the user
     * is presented with a dialog.
     *
     * @param context will be used to load the call history
     */
    public static void checkEmptyCallLog(Context context) {
        boolean isEmptyCallLogDismissed = isEmptyCallLogDismissed(context);
        if (!isEmptyCallLogDismissed && PermissionUtils.hasCallLogPermissions(context)) {
            new EmptyCallLogCheckTask(context).execute();
        }
    }

    public static boolean isEmptyCallLogDismissed(Context context) {
        // Before the user unlocks the device, preferences in credential storage are unreadable, so
        // the dialog is treated as dismissed.
        if (!UserUnlockUtils.isUserUnlocked2(context)) {
            return true;
        }
        SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        return sharedPreferences.getBoolean("prefEmptyCallLogDontAskAgain", false);
    }
}
