/*
 * Runs a call log fetch off the main thread for the handler given at construction. With call log
 * permission it reads the block-history flag and the active displayed voicemails from user
 * settings and passes them to the handler's fetch along with the query token and date. Without
 * permission it reports a null result to onCallsFetched.
 */
package com.orange.phone.calllog;

import android.os.AsyncTask;

import java.util.List;

import com.orange.phone.settings.UserSettingsManager;
import com.orange.phone.util.PermissionUtils;

class CallLogBackgroundTask extends AsyncTask {

    final int queryToken;
    final long date;
    final CallLogQueryHandler handler;

    CallLogBackgroundTask(CallLogQueryHandler handler, int queryToken, long date) {
        this.handler = handler;
        this.queryToken = queryToken;
        this.date = date;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        boolean hasRightPermission = PermissionUtils.hasCallLogPermissions(handler.context);
        if (hasRightPermission) {
            boolean blockHistory = UserSettingsManager.getInstance().isCallBlockHistoryEnabled();
            List voiceMail = UserSettingsManager.getInstance().getVoicemailsActiveAndDisplayed();
            handler.fetchCalls2(54, queryToken, date, blockHistory, voiceMail);

        } else {
            handler.onCallsFetched(null);
        }
        return null;
    }
}
