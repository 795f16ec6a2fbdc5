/*
 * Keeps a persisted periodic job (id 1653175130) that refreshes the top spam list over unmetered
 * networks. The job fires every sixth of the one-day sync period, with a minimum interval as the
 * floor. Each run downloads only when the stored list is at least a day old, the last attempt
 * failed, or the SIM's MCC differs from the stored one. Scheduling does nothing when the job is
 * already pending, unless a reschedule is requested. In that case the job is cancelled and the
 * stored update time is zeroed, so the next run refreshes the list.
 */
package com.orange.phone.spam.topspamlist;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.text.format.DateUtils;

import com.orange.phone.settings.multiservice.MultiServiceService;

public class TopSpamListPeriodicService extends TopSpamListService
{
    private static final String TAG = TopSpamListPeriodicService.class.getSimpleName();

    /**
     * @param reschedule
     *    true - cancel the scheduled job, if any, and reschedule it (invalidate update time)
     *    false - do nothing in case a job is scheduled
     */
    public static void schedulePeriodic(Context context, boolean reschedule)
    {
        context = context.getApplicationContext();
        JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
        if (jobScheduler == null) {
            return;
        }

        // With the one-day sync period this is 4 hours, unless MIN_PERIODIC_INTERVAL_MILLIS is
        // larger.
        long period = getPeriodicInterval(context);

        JobInfo topSpamListPeriodicJob = null;
        // Looks for the periodic id among pending jobs and stops at the first match.
        for (JobInfo existingJob : jobScheduler.getAllPendingJobs()) {
            if (existingJob.getId() == 1653175130) {
                topSpamListPeriodicJob = existingJob;
                break;
            }
        }

        if (topSpamListPeriodicJob != null) {
            if (reschedule == false) {
                return;
            }
            else {
                String text = "Reschedule periodic job: new period " + period + " old period=" + topSpamListPeriodicJob.getIntervalMillis();
                jobScheduler.cancel(1653175130);
                // With the update time at 0, the delay computed in isTopSpamListUpToDate equals
                // the current epoch time, far above a day. The next run therefore downloads even
                // if the list is fresh.
                TopSpamListPrefs.getInstance().setLastUpdateTime(0);
            }
        }

        ComponentName serviceName = new ComponentName(context, TopSpamListPeriodicService.class);
        JobInfo.Builder jobInfoBuilder = new JobInfo.Builder(1653175130, serviceName);
        // Unlike the one-shot job, this job waits for an unmetered network.
        jobInfoBuilder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_UNMETERED);
        jobInfoBuilder.setRequiresDeviceIdle(false);
        jobInfoBuilder.setRequiresCharging(false);
        jobInfoBuilder.setPeriodic(period);
        jobInfoBuilder.setPersisted(true);

        int result = jobScheduler.schedule(jobInfoBuilder.build());
        if (result == JobScheduler.RESULT_SUCCESS) {
            String text = "Periodic job scheduled (" + DateUtils.formatElapsedTime(period / 1000) + ")";
        }
        else {
            String error = "Failed to schedule periodic job:" + result;
        }
    }

    /**
     * Worked example: 86,400,000 / 6 = 14,400,000 ms (4 hours); minPeriod is returned instead
     * whenever it is larger.
     */
    public static long getPeriodicInterval(Context context)
    {
        long period = getSyncPeriod(context) / 6;
        long minPeriod = MultiServiceService.MIN_PERIODIC_INTERVAL_MILLIS;
        return period < minPeriod ? minPeriod : period;
    }

    @Override
    protected boolean isUpToDate(TopSpamListPrefs topSpamListPrefs, int mcc)
    {
        // A nonzero retry count means the previous download failed, so every run retries until a
        // success resets the count. A changed MCC means a different SIM country, so the list is
        // fetched again.
        if (topSpamListPrefs.getRetryCount() != 0 || mcc != topSpamListPrefs.getMcc()) {
            return false;
        }

        return isTopSpamListUpToDate(this, topSpamListPrefs);
    }

    private static boolean isTopSpamListUpToDate(Context context, TopSpamListPrefs topSpamListPrefs)
    {
        // Worked example: last update 3 hours ago gives a delay of 10,800,000, which is below
        // 86,400,000, so the list counts as up to date.
        long delay = System.currentTimeMillis() - topSpamListPrefs.getLastUpdateTime();
        long syncPeriod = getSyncPeriod(context);

        String text = "isTopSpamListUpToDate delay=" + delay/1000 +" syncPeriod=" + syncPeriod/1000 + " : " + (delay < syncPeriod);

        return delay < syncPeriod;
    }

    /**
     * Fixed at one day; the context does not affect the result.
     */
    public static long getSyncPeriod(Context context)
    {
        return DateUtils.DAY_IN_MILLIS;
    }
}
