package com.orange.phone.suggestedcalls;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;

import com.orange.phone.database.SuggestedCallsDbHelper;
import com.orange.phone.util.BadgeCountUpdater;
import com.orange.phone.util.VersionUtils;
import com.orange.phone.util.PermissionUtils;

/**
 * Service to handle start date and end date reached for a suggested call,
 * and badge count update requests.
 */
public class SuggestedCallService extends IntentService {

    /**
     * Derived from the class name so the foreground notification id stays the same across runs.
     */
    private static final int NOTIFICATION_ID = SuggestedCallService.class.getName().hashCode();

    public SuggestedCallService() {
        super(SuggestedCallService.class.getSimpleName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        String action = intent.getAction();

        // Called first so the service meets the platform deadline after being started with
        // startForegroundService.
        if (VersionUtils.isAtLeastOreo()) {
            startForeground(NOTIFICATION_ID, VersionUtils.createForegroundNotification(this));
        }

        // Boot completed: update the suggestion list
        if (Intent.ACTION_BOOT_COMPLETED.equalsIgnoreCase(action) &&
                PermissionUtils.hasRequiredPermissions(this)) {
            SuggestedCallManager.getInstance(this).updateSuggestions(this);
        }

        // Badge requests need no call id; any other action needs the id extra, and calls deleted
        // since the alarm was set are ignored.
        if ("com.orange.phone.suggestedcalls.update_badge".equalsIgnoreCase(action)) {
            BadgeCountUpdater.scheduleBadgeUpdate(this);

        } else if (intent.hasExtra("suggested_call_id")) {
            Bundle extras = intent.getExtras();
            long id = extras.getLong("suggested_call_id");

            CallReminder call = SuggestedCallsDbHelper.getCallById(this, id);
            if (call != null) {
                if ("com.orange.phone.suggestedcalls.startdate".equalsIgnoreCase(action)) {
                    SuggestedCallManager.getInstance(this).handleStartDate(this, call);

                } else if ("com.orange.phone.suggestedcalls.enddate".equalsIgnoreCase(action)) {
                    SuggestedCallManager.getInstance(this).deleteSuggestion(this, call);
                }
            }
        }

        if (VersionUtils.isAtLeastOreo()) {
            stopForeground(true);
        }
    }

    /**
     * Enters the foreground at once, then queues the intent for onHandleIntent on the worker thread.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            // Foreground is started here to meet the platform deadline; the work itself runs on
            // the IntentService worker thread, which stops the service when its queue is empty.
            if (VersionUtils.isAtLeastOreo()) {
                startForeground(NOTIFICATION_ID, VersionUtils.createForegroundNotification(this));
            }
            super.onStartCommand(intent, flags, startId);
        }
        // Not restarted after being killed; alarms start it again when they fire.
        return START_NOT_STICKY;
    }
}
