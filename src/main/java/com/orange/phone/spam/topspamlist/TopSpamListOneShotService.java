/*
 * Schedules and runs a single persisted JobScheduler job that downloads the top spam list over any
 * network, whenever the list was last refreshed. A boolean carried in the job's extras decides the
 * follow-up. When it is set, the periodic job is scheduled once the download reports success or
 * failure, and an already pending periodic job is left as it is. The download itself runs in the
 * base service; this subclass only adds that follow-up and forces isUpToDate to false.
 */
package com.orange.phone.spam.topspamlist;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import com.orange.phone.settings.multiservice.BackendResponse;

public class TopSpamListOneShotService extends TopSpamListService
{
    private static final String TAG = TopSpamListOneShotService.class.getSimpleName();

    /**
     * Uses the fixed id 1653175131, which differs from the periodic job's id, so scheduling again
     * replaces only a pending one-shot job. Returns silently when no JobScheduler is available.
     * schedulePeriodicAfter must not be null, because putBoolean unboxes it.
     */
    public static void scheduleOneShot(Context context, Boolean schedulePeriodicAfter)
    {
        context = context.getApplicationContext();
        JobScheduler jobScheduler = context.getSystemService(JobScheduler.class);
        if (jobScheduler == null) {
            return;
        }

        ComponentName serviceName = new ComponentName(context, TopSpamListOneShotService.class);
        JobInfo.Builder jobInfoBuilder = new JobInfo.Builder(1653175131, serviceName);
        jobInfoBuilder.setRequiresDeviceIdle(false);
        jobInfoBuilder.setRequiresCharging(false);
        jobInfoBuilder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        // Persisting keeps the pending job across device reboots.
        jobInfoBuilder.setPersisted(true);

        PersistableBundle extras = new PersistableBundle();
        extras.putBoolean("extra_schedule_periodic_service_after_one_shot_completed", schedulePeriodicAfter);
        jobInfoBuilder.setExtras(extras);

        int result = jobScheduler.schedule(jobInfoBuilder.build());

        if (result == JobScheduler.RESULT_SUCCESS) {
        }
        else {
            String error = "Failed to schedule one-shot job:" + result;
        }
    }

    @Override
    public void onGetTopSpamListSuccess(JobParameters jobParameters, BackendResponse response)
    {
        // The base handler runs first, so the retry count is reset and the result broadcast is
        // sent before the periodic job is scheduled.
        super.onGetTopSpamListSuccess(jobParameters, response);
        if (jobParameters.getExtras().getBoolean("extra_schedule_periodic_service_after_one_shot_completed")) {
            TopSpamListPeriodicService.schedulePeriodic(getApplicationContext(), false);
        }
    }

    @Override
    public void onGetTopSpamListError(JobParameters jobParameters, int statusCode)
    {
        // The periodic job is also set up after a failed first download. Because the base handler
        // has already incremented the retry count, the periodic service's isUpToDate returns false
        // on its next run.
        super.onGetTopSpamListError(jobParameters, statusCode);
        if (jobParameters.getExtras().getBoolean("extra_schedule_periodic_service_after_one_shot_completed")) {
            TopSpamListPeriodicService.schedulePeriodic(getApplicationContext(), false);
        }
    }

    /**
     * Returning false makes the base onStartJob start a download whenever its enablement and SIM
     * checks pass.
     */
    @Override
    protected boolean isUpToDate(TopSpamListPrefs topSpamListPrefs, int mcc)
    {
        // always run the one shot service
        return false;
    }
}
