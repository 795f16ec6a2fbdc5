/*
 * Base JobService that decides whether a top spam list download should run and starts it off the
 * main thread. onStartJob checks that multiservice and the list are enabled and that an antispam
 * service exists and is enabled or available. It then reads the SIM identity, from fake settings
 * or the default subscription, and asks the subclass through isUpToDate whether to skip. When a
 * download starts, TopSpamListTask calls back onGetTopSpamListSuccess or onGetTopSpamListError.
 * These update the retry count and broadcast the result inside the app package, and the task then
 * finishes the job.
 */
package com.orange.phone.spam.topspamlist;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.telephony.SubscriptionInfo;
import android.text.TextUtils;

import com.orange.phone.settings.FakeDialerSettings;
import com.orange.phone.settings.multiservice.BackendResponse;
import com.orange.phone.settings.multiservice.MultiServiceConfig;
import com.orange.phone.settings.multiservice.ServiceBase;
import com.orange.phone.util.SimInfo;
import com.orange.phone.util.SimOperatorUtils;
import com.orange.phone.util.SimUtils;

import java.util.Locale;

public abstract class TopSpamListService extends JobService implements TopSpamListResultListener
{
    private static final String TAG = TopSpamListService.class.getSimpleName();

    /**
     * Set only when onStartJob returns true, so that onStopJob can cancel the running task.
     */
    private TopSpamListTask listTask;

    protected abstract boolean isUpToDate(TopSpamListPrefs topSpamListPrefs, int mcc);

    public static void cancelPeriodicJob(Context context)
    {
        JobScheduler jobScheduler = context.getApplicationContext().getSystemService(JobScheduler.class);
        if (jobScheduler == null) {
            return;
        }

        // Nothing is cancelled when the periodic job is not pending.
        for (JobInfo existingJob : jobScheduler.getAllPendingJobs()) {
            if (existingJob.getId() == 1653175130) {
                jobScheduler.cancel(1653175130);
                break;
            }
        }
    }

    @Override
    public boolean onStartJob(JobParameters params)
    {
        MultiServiceConfig config = MultiServiceConfig.getInstance();
        TopSpamListPrefs topSpamListPrefs = TopSpamListPrefs.getInstance();
        if (!config.isActive() || !topSpamListPrefs.isEnabled()) {
            // Returning false tells JobScheduler the job is done with no work pending.
            return false;
        }

        ServiceBase antispamService = config.antispamService;
        if (antispamService == null) {
            return false;
        }

        // Stops only when the service is neither enabled nor available.
        if (!antispamService.isEnabled() && !antispamService.isAvailable()) {
            return false;
        }

        String iccId;
        String mccMnc;
        FakeDialerSettings fakeDialerSettings = FakeDialerSettings.getInstance();
        // With fake SIM settings, the empty-ICCID check below is skipped.
        if (fakeDialerSettings.isFakeSimIdEnabled()) {
            iccId = fakeDialerSettings.getFakeSim1Id();
            mccMnc = fakeDialerSettings.getFakeSim1MccMnc();
        }
        else {
            SubscriptionInfo subscriptionInfo = SimUtils.getDefaultSubscriptionInfo(this);
            // A null subscription gives a null ICCID, which returns at the next check, so getMcc
            // below never sees null.
            iccId = subscriptionInfo != null ? SimUtils.getIccId(this, subscriptionInfo) : null;
            if (TextUtils.isEmpty(iccId)) {
                return false;
            }

            int mcc = subscriptionInfo.getMcc();
            int mnc = subscriptionInfo.getMnc();
            // Worked example: MCC 208 and MNC 1 give "20801"; the MCC is padded to 3 digits and
            // the MNC to at least 2.
            mccMnc = String.format(Locale.US, "%03d%02d", mcc, mnc);
        }

        if (!isUpToDate(topSpamListPrefs, SimOperatorUtils.getMccIntFromOperator(mccMnc))) {
            SimInfo simInfo = new SimInfo(mccMnc, mccMnc, iccId);
            listTask = new TopSpamListTask(this, params, simInfo);
            listTask.execute(new Context[]{this});
            // True means work continues on the task, which must later call jobFinished.
            return true;
        }

        return false;
    }

    @Override
    public boolean onStopJob(JobParameters params)
    {
        if (listTask != null) {
            listTask.cancel(true);
            listTask = null;
        }
        // True asks JobScheduler to run the stopped job again.
        return true;
    }

    @Override
    public void onGetTopSpamListSuccess(JobParameters jobParameters, BackendResponse response)
    {
        String text = "onGetTopSpamListSuccess : " + response;
        TopSpamListPrefs.getInstance().resetRetryCount();
        // Success is broadcast as code 1, not the HTTP 200; errors carry the raw status code.
        sendBroadcast(buildResultIntent(this, 1));
    }

    @Override
    public void onGetTopSpamListError(JobParameters jobParameters, int statusCode)
    {
        String text = "onGetTopSpamListError : statusCode=" + statusCode;
        TopSpamListPrefs.getInstance().incrementRetryCount();
        sendBroadcast(buildResultIntent(this, statusCode));
    }

    private static Intent buildResultIntent(Context context, int statusCode) {
        Intent intent = new Intent("action_get_top_spam_list");
        intent.putExtra("extra_get_top_spam_list_result_code", statusCode);
        // Limits delivery to receivers in this app's package.
        intent.setPackage(context.getPackageName());
        return intent;
    }
}
