/*
 * Keeps the multiservice config fresh with two JobScheduler jobs on this service: a one-shot
 * fetch, which start queues when forced or when no config or an outdated one is held, and a
 * periodic fetch every ttl, floored at 15 minutes. onStartJob hands each run to
 * TerminalConfigTask. Its outcome comes back through onJobConfig or onJobResult and ends in a
 * broadcast to ConfigUpdatedReceiver. onSimChanged compares a hash of the current SIM with the one
 * kept in MultiserviceSettings, then resets services or forces a fetch. cancelConfigJob and
 * scheduleConfigJob switch the static ignoreSubscriptionChanges flag.
 */
package com.orange.phone.settings.multiservice;

import android.app.job.JobInfo;
import android.app.job.JobParameters;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.text.TextUtils;

import com.orange.phone.multiservice.ConfigUpdatedReceiver;
import com.orange.phone.multiservice.MultiserviceSettings;
import com.orange.phone.multiservice.UpdateInfoStore;
import com.orange.phone.sim.SimChangeActivity;
import com.orange.phone.util.SimInfo;

import java.util.List;

/**
 * Job service that fetches the terminal configuration from the multiservice server: once at
 * start when the config is missing or out of date, then periodically, every ttl of the last
 * config. It also follows SIM changes: a removed SIM resets the services, a new SIM resets them
 * and fetches its config.
 */
public class MultiServiceService extends JobService implements JobResultListener {

    /**
     * 900000 ms is the shortest period the platform runs a periodic job at. The staleness test and
     * the periodic interval both use it as a floor, so a shorter ttl is raised to it.
     */
    public static final long MIN_PERIODIC_INTERVAL_MILLIS = 15 * 60 * 1000L;

    /**
     * Scheduling under an id replaces the job pending under that id, so these two ids keep the
     * one-shot and periodic jobs apart; onStartJob tells them apart by id.
     */
    private static final int PERIODIC_JOB_ID = 1653175125;
    private static final int START_JOB_ID = 1653175126;

    /**
     * Set while the services are stopped, so that SIM changes do not restart them.
     */
    static boolean ignoreSubscriptionChanges;

    /**
     * SIM seen by the last check; null until read, cleared by resetSimState.
     */
    private static SubscriptionEntry currentSim;

    /**
     * Whether the fetch running now is the first one: no config had been received before it.
     */
    private boolean fetchingFirstConfig;

    public static void start(Context context) {
        start(context, false);
    }

    /**
     * Fetches the config now when forced, when none was received yet or when the last one is out
     * of date, and keeps the periodic fetch scheduled.
     */
    public static void start(Context context, boolean force) {
        MultiServiceConfig config = MultiServiceConfig.getInstance();
        if (config == null || !config.isActive()) {
            return;
        }
        // Example: not forced, first config done, ttl 10 minutes, last success 20 minutes ago. The
        // limit is raised to 15 minutes and has passed, so the one-shot fetch is queued.
        if (force || !config.isFirstConfigDone() || isConfigOutdated(config)) {
            JobInfo.Builder builder = new JobInfo.Builder(START_JOB_ID,
                    new ComponentName(context, MultiServiceService.class));
            builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
            // A failed one-shot run is retried after 30 seconds, then at exponentially longer
            // delays.
            builder.setBackoffCriteria(30000L, JobInfo.BACKOFF_POLICY_EXPONENTIAL);
            getJobScheduler(context).schedule(builder.build());
        }
        // Runs even when no one-shot fetch was queued, so every active start leaves the periodic
        // job in place with the current period.
        scheduleConfigJob(context);
    }

    /**
     * A config already received lets the start wait until the first screen is up; without one,
     * the services need it at once.
     */
    public static boolean needsDelayedStart(Context context, MultiServiceConfig config) {
        return config != null && config.isFirstConfigDone() && !isConfigOutdated(config);
    }

    private static boolean isConfigOutdated(MultiServiceConfig config) {
        // Example: with a one-hour ttl, a last success 61 minutes ago counts as outdated and one
        // 59 minutes ago does not.
        return System.currentTimeMillis() - config.getLastSuccessTime() > Math.max(config.getTtl(), MIN_PERIODIC_INTERVAL_MILLIS);
    }

    static void scheduleConfigJob(Context context) {
        // Any scheduling lets SIM changes act again after cancelConfigJob silenced them.
        ignoreSubscriptionChanges = false;
        MultiServiceConfig config = MultiServiceConfig.getInstance();
        long period = Math.max(config.getTtl(), MIN_PERIODIC_INTERVAL_MILLIS);
        JobScheduler jobScheduler = getJobScheduler(context);
        JobInfo existingJob = jobScheduler.getPendingJob(PERIODIC_JOB_ID);
        // An unchanged period leaves the pending job alone, since replacing it would restart its
        // countdown; a new ttl replaces it.
        if (existingJob != null && existingJob.getIntervalMillis() == period) {
            return;
        }
        JobInfo.Builder builder = new JobInfo.Builder(PERIODIC_JOB_ID,
                new ComponentName(context, MultiServiceService.class));
        builder.setRequiredNetworkType(JobInfo.NETWORK_TYPE_ANY);
        builder.setPeriodic(period);
        jobScheduler.schedule(builder.build());
    }

    static void cancelConfigJob(Context context) {
        // Set before cancelling, so SIM changes stop acting from here on; scheduleConfigJob clears
        // it again.
        ignoreSubscriptionChanges = true;
        JobScheduler jobScheduler = getJobScheduler(context);
        jobScheduler.cancel(START_JOB_ID);
        jobScheduler.cancel(PERIODIC_JOB_ID);
    }

    private static JobScheduler getJobScheduler(Context context) {
        return (JobScheduler) context.getSystemService(Context.JOB_SCHEDULER_SERVICE);
    }

    public static SubscriptionManager.OnSubscriptionsChangedListener registerSubscriptionListener(Context context) {
        // Built on the application context, so it may outlive the caller's context. Keep the
        // returned listener to pass to unregisterSubscriptionListener.
        SubscriptionChangeListener listener = new SubscriptionChangeListener(context.getApplicationContext());
        context.getSystemService(SubscriptionManager.class).addOnSubscriptionsChangedListener(listener);
        return listener;
    }

    public static void unregisterSubscriptionListener(Context context,
            SubscriptionManager.OnSubscriptionsChangedListener listener) {
        context.getSystemService(SubscriptionManager.class).removeOnSubscriptionsChangedListener(listener);
    }

    static void resetSimState() {
        currentSim = null;
    }

    /**
     * Compares the SIM in use with the one stored at the last check. A SIM that is gone resets
     * the services; another SIM resets them and fetches its config. The first SIM seen is only
     * stored.
     */
    static void onSimChanged(Context context) {
        MultiserviceSettings settings = MultiserviceSettings.getInstance();
        MultiServiceConfig config = MultiServiceConfig.getInstance();
        if (settings == null || config == null) {
            return;
        }
        SubscriptionEntry sim = getCurrentSim(context);
        int simIdHash = -1;
        int subsId = -1;
        int simIndex = -1;
        if (sim != null) {
            String iccId = sim.getSubscriptionInfo().getIccId();
            // The ICCID's hash identifies the card; an empty ICCID falls back to the subscription
            // id.
            simIdHash = TextUtils.isEmpty(iccId) ? sim.getSubscriptionInfo().getSubscriptionId() : iccId.hashCode();
            subsId = sim.getSubscriptionInfo().getSubscriptionId();
            simIndex = sim.getSlotIndex();
        }
        int lastSimIdHash = settings.getLastSimIdHash();
        // Same card as last time, or still no SIM: nothing is stored and nothing is reset.
        if (simIdHash == lastSimIdHash) {
            return;
        }
        // Stored before resetting and fetching, so any later call compares against this SIM.
        settings.setSimState(simIdHash, subsId, simIndex);
        // -1 marks no SIM. Whenever -1 is stored, as after this removal, the next card seen is
        // only recorded, with no reset and no fetch.
        if (sim == null) {
            config.resetServices(ServiceConfig.StateChangeReason.SIM_ABSENT);
        } else if (lastSimIdHash != -1) {
            config.resetServices(ServiceConfig.StateChangeReason.SIM_READY);
            start(context, true);
        }
    }

    /**
     * The first active subscription, or null without a SIM or without the phone-state permission.
     */
    private static SubscriptionEntry getCurrentSim(Context context) {
        // Once read, the SIM stays cached in currentSim and is returned without asking
        // SubscriptionManager again, until resetSimState clears it. Without READ_PHONE_STATE
        // nothing is read.
        if (currentSim == null && context.checkSelfPermission("android.permission.READ_PHONE_STATE")
                == PackageManager.PERMISSION_GRANTED) {
            List<SubscriptionInfo> subscriptions =
                    context.getSystemService(SubscriptionManager.class).getActiveSubscriptionInfoList();
            if (subscriptions != null && !subscriptions.isEmpty()) {
                currentSim = new SubscriptionEntry(subscriptions.get(0), subscriptions.get(0).getSimSlotIndex());
            }
        }
        return currentSim;
    }

    @Override
    public boolean onStartJob(JobParameters params) {
        MultiServiceConfig config = MultiServiceConfig.getInstance();
        if (config == null || !config.isActive()) {
            return false;
        }
        // The one-shot start is retried with back-off on failure; the periodic job runs anyway.
        boolean wantsReschedule = params.getJobId() == START_JOB_ID;
        // Set before the task runs, so the broadcasts sent from the callbacks report whether this
        // was the first fetch.
        fetchingFirstConfig = !config.isFirstConfigDone();
        new TerminalConfigTask(this, params, wantsReschedule, new SimInfo(this)).execute(this);
        // true tells the platform that the work goes on in the task after this method returns.
        return true;
    }

    @Override
    public boolean onStopJob(JobParameters params) {
        // true asks the platform to reschedule a job that was stopped before it finished.
        return true;
    }

    @Override
    public void onJobResult(JobParameters params, int retryCount) {
        // Raises the retry count and passes retryCount on as the broadcast's result code.
        MultiServiceConfig.getInstance().incrementFetchRetryCount();
        notifyConfigUpdated(retryCount);
    }

    @Override
    public void onJobConfig(JobParameters params, ConfigResponse configResponse) {
        MultiServiceConfig config = MultiServiceConfig.getInstance();
        // Any status other than OK counts as a failed fetch, and the success time stays as it was.
        if (!"OK".equals(configResponse.getStatus())) {
            config.incrementFetchRetryCount();
            notifyConfigUpdated(0);
            return;
        }
        config.resetFetchRetryCount();
        // isConfigOutdated and needsDelayedStart measure from this stamp, so only an accepted
        // config sets it.
        config.setLastSuccessTime(System.currentTimeMillis());
        UpdateInfoStore.getInstance(this).setUpdateState(configResponse.getUpdateState(),
                configResponse.getUpdateVersion());
        // A new ttl changes the period of the periodic fetch.
        scheduleConfigJob(this);
        notifyConfigUpdated(1);
        // Set when the SIM's operator profile differs from the last one: a new SIM, shown to the
        // user.
        Boolean newSimOrange = configResponse.getOrangeFlag();
        if (newSimOrange != null) {
            // Starting an activity from a service context requires FLAG_ACTIVITY_NEW_TASK.
            startActivity(new Intent(this, SimChangeActivity.class).putExtra("isNewSimOrange", newSimOrange.booleanValue())
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        }
    }

    /**
     * Tells ConfigUpdatedReceiver how the fetch ended: 1 for a config applied, 0 for a config the
     * server refused, else the failure code of the request.
     */
    private void notifyConfigUpdated(int resCode) {
        Intent intent = new Intent("action_cfg_updated");
        // The explicit class delivers the broadcast to ConfigUpdatedReceiver alone.
        intent.setClass(this, ConfigUpdatedReceiver.class);
        intent.putExtra("extra_res_code", resCode);
        intent.putExtra("extra_first_config", fetchingFirstConfig);
        sendBroadcast(intent);
    }
}
