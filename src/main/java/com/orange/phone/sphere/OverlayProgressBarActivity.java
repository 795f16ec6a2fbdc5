/*
 * Shows a full-screen progress overlay that callers raise while slow work runs and dismiss when it
 * ends. startHourglass launches the activity with the start action. onCreate then registers a
 * receiver for the stop action and schedules a one-second timeout. Either a stop broadcast, sent
 * by stopHourglass or by a LayoutWatcher that dismissOnLayout attaches to a view, or the timeout
 * finishes the activity. Whichever comes first clears the pending callbacks so the other path does
 * nothing.
 */
package com.orange.phone.sphere;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

public class OverlayProgressBarActivity extends Activity {

    private static final String TAG = OverlayProgressBarActivity.class.getSimpleName();
    private static final String ACTION_STOP_HOURGLASS = "action_stop_hourglass";
    private static final String ACTION_START_HOURGLASS = "action_start_hourglass";

    private BroadcastReceiver hourglassReceiver;

    /**
     * Created on the thread that constructs the activity, so posted callbacks run on that thread's
     * looper.
     */
    Handler handler = new Handler();

    static String getTag() {
        return TAG;
    }

    public static void startHourglass(Context context) {
        launch(context, ACTION_START_HOURGLASS);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(Layouts.overlayProgressBar);

        Intent intent = getIntent();

        String action = intent == null ? null : intent.getAction();
        if (action == null) {
            return;
        }

        switch (action) {

            case ACTION_START_HOURGLASS:

                hourglassReceiver = createReceiver();

                // Guarantees the overlay closes after 1000 ms even if no stop broadcast ever
                // arrives.
                handler.postDelayed(() -> {
                    finish();
                    handler.removeCallbacksAndMessages(null);
                }, 1000);

                // The receiver is registered only for the start action, so an activity opened any
                // other way ignores stop broadcasts.
                registerReceiver(hourglassReceiver, new IntentFilter(ACTION_STOP_HOURGLASS));

                break;

            default:
                String message = "Unknown action: " + action;
                break;
        }

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The null check covers activities opened without the start action, which never registered
        // a receiver.
        if (hourglassReceiver != null) {
            unregisterReceiver(hourglassReceiver);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Suppresses the exit animation so the overlay vanishes without a transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onBackPressed() {
        //do nothing
    }

    /**
     * "Stop" both the hourglass itself and this activity
     *
     * @param context context
     */
    static void stopHourglass(Context context) {
        sendStopBroadcast(context);
    }

    private static void sendStopBroadcast(Context context) {
        context.sendBroadcast(new Intent(ACTION_STOP_HOURGLASS));
    }

    private BroadcastReceiver createReceiver() {
        return new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                String action = intent.getAction();
                if (ACTION_STOP_HOURGLASS.equals(action)) {
                    finish();
                    handler.removeCallbacksAndMessages(null);
                }
            }
        };
    }

    private static void launch(Context context, String action) {
        Intent intent = new Intent(context, OverlayProgressBarActivity.class);
        intent.setAction(action);
        // NEW_TASK allows launching from a non-activity context, and REORDER_TO_FRONT brings an
        // existing instance forward instead of stacking another one.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK |
                Intent.FLAG_ACTIVITY_REORDER_TO_FRONT |
                Intent.FLAG_ACTIVITY_NO_ANIMATION);
        context.startActivity(intent);
    }

    public static void dismissOnLayout(Context context, View view) {
        view.getViewTreeObserver().addOnGlobalLayoutListener(new LayoutWatcher(view, context));
    }
}
