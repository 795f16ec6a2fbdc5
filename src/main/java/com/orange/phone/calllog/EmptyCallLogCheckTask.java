/*
 * Checks off the main thread whether the call log should count as empty, either because the
 * fake-empty setting is on or because no entry is found. If it is, sends the local broadcast
 * "open_empty_call_log_dialog" from the main thread.
 */
package com.orange.phone.calllog;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;

import com.orange.phone.settings.FakeDialerSettings;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

final class EmptyCallLogCheckTask extends AsyncTask<Void, Void, Boolean> {

    final Context appContext;

    EmptyCallLogCheckTask(Context appContext) {
        this.appContext = appContext;
    }

    @Override
    protected Boolean doInBackground(Void... params) {
        return checkCallLogEmpty(params);
    }

    protected Boolean checkCallLogEmpty(Void... params) {
        // hasCallLogEntries returns false on a database error, so a failed query also counts as
        // empty here.
        return FakeDialerSettings.getInstance().isFakeEmptyCallLogs() || !CallLogUtils2.hasCallLogEntries(appContext);
    }

    @Override
    protected void onPostExecute(Boolean emptyCallLogDetected) {
        sendEmptyCallLogBroadcast(emptyCallLogDetected);
    }

    protected void sendEmptyCallLogBroadcast(Boolean emptyCallLogDetected) {
        // Nothing is sent when entries exist.
        if (emptyCallLogDetected) {
            Intent emptyCallLogIntent = new Intent("open_empty_call_log_dialog");
            LocalBroadcastManager.getInstance(appContext).sendBroadcast(emptyCallLogIntent);
        }
    }
}
