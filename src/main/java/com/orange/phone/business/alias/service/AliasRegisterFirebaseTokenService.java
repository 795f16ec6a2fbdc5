/*
 * Runs a single-shot job that registers the push token with the alias backend once a network is
 * available. scheduleJob queues the job under one fixed id, and cancelPendingJobs removes it. When
 * the job starts, onStartJob hands the work to RegisterFirebaseTokenTask on a background thread
 * and returns true. The job therefore stays active until the task calls jobFinished.
 */
package com.orange.phone.business.alias.service;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;

import java.util.List;

public class AliasRegisterFirebaseTokenService extends JobService {
    static final String TAG = AliasRegisterFirebaseTokenService.class.getSimpleName();

    // Only one single shot pending job may be necessary
    private static final int REGISTER_TOKEN_JOB_ID = 1653175127;

    /**
     * Scans every pending job and cancels only the one with the token job id. Without a
     * JobScheduler service it does nothing.
     */
    private static void cancelPendingJob(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
        if (scheduler == null)
            return;
        List<JobInfo> jobs = scheduler.getAllPendingJobs();
        for (JobInfo job : jobs) {
            int jobId = job.getId();
            if (REGISTER_TOKEN_JOB_ID == jobId) {
                scheduler.cancel(jobId);
                String message = "Stop pending jobId=" + jobId;
            }
        }
    }

    public static void cancelPendingJobs(Context context) {
        AliasRegisterFirebaseTokenService.cancelPendingJob(context);
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // Returning false means a job stopped by the system is not rescheduled. The running task
        // is not cancelled here either.
        return false;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        // The service is both the task's owner and its Context argument. The task ends the job
        // through jobFinished.
        new RegisterFirebaseTokenTask(this, params).execute(this);
        // Processing is running on another thread
        return true;
    }

    public static void scheduleJob(Context context) {
        JobScheduler scheduler = (JobScheduler) context.getSystemService(JOB_SCHEDULER_SERVICE);
        if (scheduler == null)
            return;

        ComponentName componentName = new ComponentName(context, AliasRegisterFirebaseTokenService.class);
        // Using the fixed id means scheduling again replaces any job already pending under it,
        // instead of queueing a second one.
        JobInfo.Builder builder = new JobInfo.Builder(REGISTER_TOKEN_JOB_ID, componentName);
        // With no network the job waits; once any connection exists it can run.
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);

        int result = scheduler.schedule(builder.build());
        if (result != JobScheduler.RESULT_SUCCESS) {
            String message = "Failed to schedule single shot job:" + result;
        }
    }
}
