/*
 * Maps spam-protection popup callbacks onto a CallLogAdapter. A settings request calls
 * onCallLogCleared, and a dismissal deletes the selected call-log entries. Only the adapter is
 * stored.
 */
package com.orange.phone;

import com.orange.phone.calllog.CallLogAdapter;
import com.orange.phone.widget.snackbar.SpamProtectionListener;

class CallLogPopupListener implements SpamProtectionListener {
    final CallLogAdapter callLog;

    CallLogPopupListener(DialtactsActivity activity, CallLogAdapter callLog) {
        this.callLog = callLog;
    }

    @Override
    public void onSettingsRequested() {
        callLog.onCallLogCleared();
    }

    @Override
    public void onDismissed() {
        callLog.deleteSelectedCallLogs();
    }
}
