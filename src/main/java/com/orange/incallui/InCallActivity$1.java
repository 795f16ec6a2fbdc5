package com.orange.incallui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Ignores the intent's contents and always asks the activity for the empty call log dialog.
 */
class InCallActivity$1 extends BroadcastReceiver {
    final InCallActivity activity;

    InCallActivity$1(InCallActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        this.activity.showEmptyCallLogDialog();
    }
}
