/*
 * Relaunches the main activity only for the restart action, copying any extras onto the new
 * intent; every other action is ignored.
 */
package com.orange.phone;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.orange.phone.util.ActivityHelper;

/**
 * This class is used to restart {@link DialtactsActivity}, forwarding the extras of the request.
 */
public class RestartReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        if ("com.orange.phone.ACTION_RESTART_MAIN_ACTIVITY".equals(action)) {
            Intent restart = new Intent(context, DialtactsActivity.class);
            restart.setAction("com.orange.phone.ACTION_RESTART_MAIN_ACTIVITY");
            if (intent.getExtras() != null) {
                restart.putExtras(intent.getExtras());
            }
            // The relaunch intent carries the same restart action string and goes through
            // startActivitySafe.
            ActivityHelper.startActivitySafe(context, restart);
        }
    }
}
