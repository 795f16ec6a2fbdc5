/*
 * Restarts the app by clearing the task, launching DialtactsActivity as a new task with forwarded
 * extras, and killing the current process. restart starts this activity, which does the relaunch
 * in onCreate.
 */
package com.orange.phone.themes.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Process;

import com.orange.phone.DialtactsActivity;

/**
 * Restarts the app so that what is read once at start (theme colours, analytics choice) is read
 * again: the task is cleared, the main screen is started afresh with the given extras, and the
 * old process ends.
 */
public class RestartActivity extends Activity {

    private static final String EXTRA_MAIN_EXTRAS = "MAIN_EXTRAS";

    /**
     * Restarts the app from the given activity, which is finished.
     */
    public static void restart(Context context, Activity activity) {
        // Passes an empty bundle, so the main screen starts with no extras.
        restart(context, new Bundle());
        activity.finish();
    }

    /**
     * Restarts the app; the main screen gets the given extras.
     */
    public static void restart(Context context, Bundle extras) {
        Intent intent = new Intent(context, RestartActivity.class);
        // CLEAR_TASK together with NEW_TASK removes every activity of the task before this one
        // starts.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra(EXTRA_MAIN_EXTRAS, extras);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent main = new Intent(this, DialtactsActivity.class);
        // The same flags clear this activity's own task for the main screen.
        main.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        Bundle extras = getIntent().getBundleExtra(EXTRA_MAIN_EXTRAS);
        // Extras are absent when this screen is started other than through restart.
        if (extras != null) {
            main.putExtras(extras);
        }
        startActivity(main);
        finish();
        // The main screen starts in a new process, where every singleton reads its state again.
        Process.killProcess(Process.myPid());
    }
}
