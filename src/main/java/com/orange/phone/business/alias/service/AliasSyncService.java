/*
 * Runs the alias status sync as a JobService, both as a periodic job and as a single-shot job
 * under a second id. onStartJob stops at once when no user id is stored or the alias service is
 * inactive. Otherwise it starts an AliasSyncTask, which reports back through this class's
 * CheckStatusListener callbacks. Each callback records the sync state and error count in
 * AliasProvider and broadcasts the outcome locally. Some outcomes also reset the subscription
 * through AliasManager and stop the service. onCreate must run before onStartJob, because it sets
 * up the storage and broadcast fields.
 */
package com.orange.phone.business.alias.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.orange.phone.business.alias.AliasManager;
import com.orange.phone.business.alias.AliasSubscriptionStep;
import com.orange.phone.business.alias.AliasSyncState;
import com.orange.phone.business.alias.activity.task.CheckStatusListener;
import com.orange.phone.business.alias.api.AliasApiClient;
import com.orange.phone.business.alias.api.util.AliasTimeFormatter;
import com.orange.phone.business.alias.model.AliasContext;
import com.orange.phone.business.alias.model.Payment;
import com.orange.phone.business.alias.provider.AliasCodes;
import com.orange.phone.business.alias.provider.AliasProvider;
import com.orange.phone.contact.MccContactIdFactory;
import com.orange.phone.settings.multiservice.MultiServiceConfig;

import java.net.HttpURLConnection;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class AliasSyncService extends JobService implements CheckStatusListener {

    private static final String TAG = AliasSyncService.class.getSimpleName();

    // Periodic job (sync)
    private static final int SYNC_JOB_ID = 1653175123;
    // Single shot job
    private static final int RESET_SYNC_JOB_ID = 1653175124;

    /**
     * Holds both job ids so cancelPendingSync can cancel either one. The int job id autoboxes to
     * Integer, so contains matches the boxed ids in this set.
     */
    private static final Set syncJobIds = new HashSet(Arrays.asList(SYNC_JOB_ID, RESET_SYNC_JOB_ID));


    // Android constraints
    public static final long minPeriodMillis =
            Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ?
                    JobInfo.getMinPeriodMillis() :
                    (5 * 60 * 1000L);

    /**
     * Provide sync interval (for periodic job)
     *
     * @return sync interval (millis)
     */
    public static long getSyncIntervalMillis() {
        // The configured period is raised to the platform minimum. For example, a configured 60000
        // ms on a device below Android N becomes the 300000 ms fallback; larger values pass
        // through unchanged.
        MultiServiceConfig multiServiceConfig = MultiServiceConfig.getInstance();
        long millis = multiServiceConfig.aliasService.getSyncPeriodMillis();
        if (millis < minPeriodMillis) {
            // Replace too small value with min acceptable
            millis = minPeriodMillis;
        }
        return millis;
    }

    /**
     * Has no effect when a periodic sync job is already pending.
     */
    public static void schedulePeriodicSync(Context context) {
        AliasSyncService.schedulePeriodicJob(context);
    }

    /**
     * Cancels both the pending periodic job and the pending single-shot job.
     */
    private static void cancelPendingSync(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
        if (scheduler == null)
            return;

        List<JobInfo> jobs = scheduler.getAllPendingJobs();
        for (JobInfo job : jobs) {
            int jobId = job.getId();
            if (syncJobIds.contains(jobId)) {
                scheduler.cancel(jobId);
                String message = "Stop pending jobId=" + jobId;
            }
        }
    }

    public static void cancelPendingSyncs(Context context) {
        AliasSyncService.cancelPendingSync(context);
    }

    /**
     * Set in onCreate and used by every job and listener callback.
     */
    private AliasProvider aliasStorage;

    private AliasSyncTask syncTask;
    private LocalBroadcastManager broadcastManager;

    @Override
    public void onCreate() {
        super.onCreate();
        aliasStorage = AliasProvider.getInstance(this);
        broadcastManager = LocalBroadcastManager.getInstance(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onStartJob(JobParameters jobParams) {

        // Without a user id there is nothing to sync. The job is finished without reschedule, and
        // false reports that no work is still running.
        if (aliasStorage.getUserId() == null) {
            this.jobFinished(jobParams, false);
            return false;
        }

        // Unsubscribed?
        MultiServiceConfig config = MultiServiceConfig.getInstance();
        // An inactive config or a disabled alias service ends the job the same way.
        if (!config.isActive() || !config.aliasService.isEnabled()) {
            this.jobFinished(jobParams, false);
            return false;
        }

        MccContactIdFactory mccContactIdFactory = MccContactIdFactory.getInstance(this);

        // Any job other than the periodic one
        boolean onUserRequest = SYNC_JOB_ID != jobParams.getJobId();

        // The service is passed both as the task's owner, for jobFinished, and as its status
        // listener.
        this.syncTask = new AliasSyncTask(
                this,
                jobParams,
                onUserRequest,
                mccContactIdFactory,
                AliasApiClient.getInstance(this),
                this);
        this.syncTask.execute();
        // Processing is running on another thread
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Cancels the running check, and returning true asks JobScheduler to run the job again
        // later.
        if (this.syncTask != null) {
            this.syncTask.cancel(true);
            this.syncTask = null;
        }
        return true;
    }

    /**
     * Adds one to the stored error count on each failure, so two failures in a row leave it at 2,
     * and it stays there until a success resets it.
     */
    private void markSyncFailed(int error) {
        aliasStorage.setSyncState(AliasSyncState.FAILED);
        // Increment error count
        aliasStorage.setSyncCount(aliasStorage.getSyncCount() + 1);
        broadcastSyncError(broadcastManager, error);
    }

    @Override
    public void onCheckStatusStart() {
        // Stores the attempt time when a check starts, whatever its outcome.
        aliasStorage.setLastSyncAttemptTime(System.currentTimeMillis());
    }

    private static void schedulePeriodicJob(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
        if (scheduler == null)
            return;

        // Keep an already pending periodic job
        List<JobInfo> jobs = scheduler.getAllPendingJobs();
        for (JobInfo job : jobs) {
            if (job.getId() == SYNC_JOB_ID) {
                String message = "Discard periodic scheduling: job " + job + " is pending";
                return;
            }
        }

        ComponentName serviceName = new ComponentName(context, AliasSyncService.class);
        JobInfo.Builder builder = new JobInfo.Builder(SYNC_JOB_ID, serviceName);
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        long intervalMillis = getSyncIntervalMillis();
        builder.setPeriodic(intervalMillis);
        // A persisted job survives a device reboot, which requires the app to hold the
        // boot-completed permission.
        builder.setPersisted(true);

        int result = scheduler.schedule(builder.build());
        if (result == JobScheduler.RESULT_SUCCESS) {
            String message = "Periodic job scheduled (" + AliasTimeFormatter.formatDuration(intervalMillis) + ")";
        } else {
            String message = "Failed to schedule periodic job:" + result;
        }
    }

    /**
     * Any answer other than an error counts as a completed sync and clears the error count.
     */
    private void markSyncDone() {
        aliasStorage.setSyncState(AliasSyncState.DONE);
        // Reset error count
        aliasStorage.setSyncCount(0);
        broadcastSyncSuccess(broadcastManager);
    }

    @Override
    public void onAliasContextReceived(AliasContext context) {
        String message = "onCheckStatusSuccess " + context;
        markSyncDone();

        // The subscription is reset as deleted by the network only when a context is stored and
        // the received one is null or differs from it. With no stored context, nothing more
        // happens.
        AliasContext current = this.aliasStorage.getAliasContext();
        if (current != null
                && (context == null || !context.equals(current))) {
            AliasManager.getInstance().resetSubscription(
                    AliasSubscriptionStep.DELETED_BY_NETWORK,
                    AliasCodes.DELETED_BY_NETWORK_CODE);
            AliasSyncService.this.stopSelf();
        }
    }

    @Override
    public void onPaymentReceived(Payment payment) {
        String message = "onCheckStatusUnauthorized: payment=" + payment;
        markSyncDone();

        // No longer subscribed
        if (aliasStorage.hasAliasContext()) {

            AliasManager.getInstance().resetSubscription(
                    AliasSubscriptionStep.DELETED_BY_NETWORK,
                    AliasCodes.DELETED_BY_NETWORK_CODE);
        }
        AliasSyncService.this.stopSelf();
    }

    @Override
    public void onError(int statusCode) {
        String message = "onCheckStatusError: statusCode=" + statusCode;
        // Every error is first recorded as a failed sync. Only 403 (reset to the user-number step)
        // and 499 (deleted by the network) also reset the subscription and stop the service.
        markSyncFailed(statusCode);

        switch (statusCode) {
            case HttpURLConnection.HTTP_FORBIDDEN: {
                AliasManager.getInstance().resetSubscription(
                        AliasSubscriptionStep.USER_NUMBER,
                        statusCode);
                AliasSyncService.this.stopSelf();
                break;
            }
            case 499: {
                AliasManager.getInstance().resetSubscription(
                        AliasSubscriptionStep.DELETED_BY_NETWORK,
                        statusCode);
                AliasSyncService.this.stopSelf();
                break;
            }
        }

    }

    private void broadcastSyncError(LocalBroadcastManager broadcastManager, int error) {
        // Errors broadcast result -1 with the status code as the message extra. Success broadcasts
        // 1 with no message extra.
        Intent intent = new Intent("action_broadcast_sync");
        intent.putExtra("extra_broadcast_sync_result", -1);
        intent.putExtra("extra_broadcast_sync_message", error);
        broadcastManager.sendBroadcast(intent);
    }


    private void broadcastSyncSuccess(LocalBroadcastManager broadcastManager) {
        Intent intent = new Intent("action_broadcast_sync");
        intent.putExtra("extra_broadcast_sync_result", 1);
        broadcastManager.sendBroadcast(intent);
    }
}
