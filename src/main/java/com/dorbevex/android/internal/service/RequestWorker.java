/*
 * Runs the SDK's background network work on one dedicated handler thread. Public request methods
 * post Action messages, and handleMessage dispatches them after checking auth freshness and
 * whether the SDK is enabled. Work that fails is left in the local database or preferences and
 * retried by executePendingActions, which requests session ids, uploads logs, attributes, consent
 * records and the push token, and reloads campaigns when a load was interrupted. Retries go
 * through schedulePendingActions, which uses alarmScheduled to avoid stacking delayed runs and
 * spaces them about ten seconds after the previous run.
 */
package com.dorbevex.android.internal.service;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteConstraintException;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.norlenor.internal.OptInHeapDumpState;
import com.dorbevex.android.internal.Configuration;
import com.dorbevex.android.internal.GDPR;
import com.dorbevex.android.internal.UrlManager;
import com.dorbevex.android.internal.attribute.AttributeManager;
import com.dorbevex.android.internal.location.ConnectivityTracker;
import com.dorbevex.android.internal.database.LocalDatabase;
import com.dorbevex.android.internal.inbox.MessageFilter;
import com.dorbevex.android.internal.logger.Log;
import com.dorbevex.android.internal.logger.LogManager;
import com.dorbevex.android.internal.logger.Session;
import com.dorbevex.android.internal.network.ApiClient;
import com.dorbevex.android.internal.network.CampaignFiles;
import com.dorbevex.android.internal.network.NetworkUtils;
import com.dorbevex.android.internal.object.campaigns.Campaign;
import com.dorbevex.android.internal.object.campaigns.InAppTemplateCampaign;
import com.dorbevex.android.internal.push2.PushManager;
import com.dorbevex.android.internal.crash.DataSender;
import com.dorbevex.android.internal.support.DebugLogger;
import com.dorbevex.android.internal.support.EditorCompat;
import com.dorbevex.android.internal.support.TimeUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class RequestWorker implements Handler.Callback {

    private static final DebugLogger log = new DebugLogger(RequestWorker.class);
    private final Context context;
    private final Handler handler;
    private final CampaignDisplayManager campaignListener;
    private final LocalDatabase storage;
    /**
     * Holds the pending-execution time, the interrupted-campaign-load flag and the auth timestamp,
     * so they survive process restarts.
     */
    private final SharedPreferences preferences;
    private final UrlManager sdkCore;
    private final AttributeManager attributeManager;
    private final PushManager pushManager;
    private final MessageFilter inboxManager;
    private final ApiClient networkClient;
    private final OptInHeapDumpState heapDumpState;
    private final DataSender heapDumper;
    private final ConnectivityTracker campaignRefresher;
    private LogManager inAppListener;
    /**
     * Set when a delayed run is queued and cleared at the start of executePendingActions, so
     * schedulePendingActions queues at most one run between executions.
     */
    private boolean alarmScheduled;
    /**
     * Time of the last successful auth refresh, mirrored to preferences; a default of 0 makes the
     * first message after install attempt a refresh.
     */
    private Long authTimestamp;

    public RequestWorker(Context context, LocalDatabase storage, CampaignDisplayManager campaignListener, UrlManager sdkCore, PushManager pushManager,
            ApiClient networkClient, MessageFilter inboxManager, AttributeManager attributeManager, OptInHeapDumpState heapDumpState,
            DataSender heapDumper, ConnectivityTracker campaignRefresher) {
        // Every message is handled on this one thread, so the handler methods below never run
        // concurrently with each other.
        HandlerThread handlerThread = new HandlerThread(RequestWorker.class.getCanonicalName() + "Thread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper(), this);
        this.context = context;
        this.storage = storage;
        this.campaignListener = campaignListener;
        this.sdkCore = sdkCore;
        this.preferences = context.getSharedPreferences("dorbevex_pending", Context.MODE_PRIVATE);
        this.pushManager = pushManager;
        this.networkClient = networkClient;
        this.inboxManager = inboxManager;
        this.attributeManager = attributeManager;
        this.heapDumpState = heapDumpState;
        this.heapDumper = heapDumper;
        this.campaignRefresher = campaignRefresher;
        this.authTimestamp = this.context.getSharedPreferences("dorbevex_pending", Context.MODE_PRIVATE)
                .getLong("com.dorbevex.prefs.auth.timestamp", 0);
        // Registers this worker with the attribute manager.
        this.attributeManager.setSyncService(this);
    }

    /**
     * Each step returns true when it has nothing left to do, and any false result triggers another
     * scheduled run.
     */
    private void executePendingActions() {
        log.debug("executePendingActions()");
        this.alarmScheduled = false;
        // The run time is recorded before the connectivity check, so the retry delay in
        // schedulePendingActions counts from this attempt even when it is offline.
        EditorCompat.applyEditor(this.preferences.edit().putLong("com.dorbevex.prefs.PREFS_LAST_PENDING_EXECUTION_TIME", TimeUtils.currentTimeMillis()));
        if (!this.hasConnectivity()) {
            log.debug("Cannot execute pending actions, no connectivity");
            return;
        }
        // The steps are combined with &= rather than &&, so a failing step does not skip the ones
        // after it. Session ids are requested before logs are sent, so newly identified sessions
        // are included in the same pass.
        boolean allActionsCompleted = this.loadCampaignsIfRequested();
        allActionsCompleted &= this.sendPendingSessions();
        allActionsCompleted &= this.sendLogs();
        allActionsCompleted &= this.uploadAttributes();
        allActionsCompleted &= this.sendGdprRequests();
        allActionsCompleted &= this.flushPushToken();
        if (!allActionsCompleted) {
            this.schedulePendingActions();
        }
    }

    private boolean hasConnectivity() {
        return NetworkUtils.isNetworkAvailable(this.context);
    }

    /**
     * True when no load is pending. Otherwise it retries the load whose flag was left set by
     * loadCampaigns, for example when the process stopped during the fetch.
     */
    private boolean loadCampaignsIfRequested() {
        return !this.preferences.getBoolean("com.dorbevex.prefs.LOAD_CAMPAIGNS_REQUESTED", false) || this.loadCampaigns(false);
    }

    /**
     * Requests an id for each session that lacks one and stores it on success. Failed sessions
     * stay without an id and are tried again on the next run.
     */
    private boolean sendPendingSessions() {
        List<Session> sessions = this.storage.getSessionsWithoutId();
        boolean ok = true;

        for (Session session : sessions) {
            if (this.sendSessionId(session)) {
                this.storage.setSessionId(session);
                continue;
            }
            ok = false;
        }

        return ok;
    }

    private void notifyInAppRequestFinished() {
        Intent intent = new Intent("com.dorbevex.prefs.LOAD_CAMPAIGNS_REQUEST_FINISHED");
        this.context.sendBroadcast(intent);
        log.debug("notifyInAppRequestFinished");
    }

    /**
     * A consent record stays in storage until its send succeeds, because sendGdprData deletes it
     * only then.
     */
    private boolean sendGdprRequests() {
        List<GDPR> gdprs = this.storage.getGdprs();
        boolean allSent = true;
        int count = gdprs.size();
        if (count > 0) {
            for (GDPR gdprData : gdprs) {
                if (!this.sendGdprData(gdprData)) {
                    allSent = false;
                }
            }
        }

        return allSent;
    }

    private void saveAuthTimestamp() {
        this.context.getSharedPreferences("dorbevex_pending", Context.MODE_PRIVATE)
                .edit().putLong("com.dorbevex.prefs.auth.timestamp", authTimestamp).apply();
    }

    /**
     * Sends at most one batch per run, chosen by collectLogsToSend. A failed send returns false
     * with nothing marked. A successful send returns false only if logs were left out, so the
     * remaining logs go in a later run.
     */
    private boolean sendLogs() {
        List<Session> sessions = new ArrayList<>();
        boolean allSent = this.collectLogsToSend(this.storage.getSessionsWithId(), sessions);
        if (!this.networkClient.sendSessions(sessions)) {
            return false;
        } else {
            Iterator sessionIterator = sessions.iterator();

            while (sessionIterator.hasNext()) {
                Session session = (Session) sessionIterator.next();
                Iterator logIterator = session.getPendingLogs().iterator();

                while (logIterator.hasNext()) {
                    Log log = (Log) logIterator.next();
                    this.storage.markLogSent(log);
                }
            }
            // Runs only after the logs have been marked sent, so closed sessions whose logs have
            // all gone out can now be removed.
            this.deleteSentSessions();
            return allSent;
        }
    }

    private void deleteSentSessions() {

        for (Session session : (List<Session>) this.storage.getSessionsWithId()) {
            if (session.isClosed()) {
                session.setLogs(this.storage.getLogsForSession(session.getSessionLocalId()));
                // Logs are reloaded from storage first. A closed session is deleted only when it
                // has logs and none are pending, so a closed session with no logs at all is kept.
                if (session.getPendingLogs().size() == 0 && session.getLogs().size() > 0) {
                    this.storage.deleteSession(session);
                    log.debug("Deleted session and logs : " + session);
                }
            }
        }

    }

    private boolean flushPushToken() {
        if (!Configuration.isPushEnabled()) {
            return true;
        }
        if (this.pushManager.isTokenSyncRequired()) {
            // When a sync is required, sendToken is called with null rather than a token, and its
            // result decides whether another run is scheduled.
            return this.pushManager.sendToken((String) null);
        }
        return true;
    }

    /**
     * Fewer than 449 stored attributes go in one call and are cleared on success. At or above that
     * size, the loop uploads the current list, deletes exactly those entries and re-reads storage
     * until it is empty, stopping with false on the first failed upload.
     */
    private boolean uploadAttributes() {
        List attributes = storage.getAttributes();
        if (attributes != null && attributes.size() != 0) {

            int nbAttributesPerApiCall = 449;
            if (attributes.size() < nbAttributesPerApiCall) {
                boolean result = networkClient.uploadAttributes(attributes, attributeManager.getSdkId());
                if(result) {
                    storage.clearAttributes();
                }
                return result;
            } else {
                while (!attributes.isEmpty()) {
                    if(!networkClient.uploadAttributes(attributes, attributeManager.getSdkId())) {
                        return false;
                    }
                    storage.deleteAttributes(attributes);
                    attributes = storage.getAttributes();
                }

                // Reads storage again, so attributes added during the loop still report unfinished
                // work.
                return storage.getAttributes().isEmpty();

            }
        } else {
            log.debug("No attributes to upload, skipping");
            return true;
        }
    }

    public void setInAppListener(LogManager campaignListener) {
        this.inAppListener = campaignListener;
    }

    /**
     * True runs pending work immediately, replacing any queued run. False only schedules a run.
     * Without connectivity, handlePendingAdded does nothing.
     */
    public void notifyPendingAdded(boolean markAsSent) {
        Message message = Message.obtain(this.handler, Action.PENDING_ADDED.ordinal());
        message.obj = markAsSent;
        this.handler.sendMessage(message);
    }

    public void initSdkDelayed() {
        // Delayed by three seconds. INIT_SDK has no branch in the dispatch chain, so handleMessage
        // runs pending actions for it after that chain.
        this.handler.sendEmptyMessageDelayed(Action.INIT_SDK.ordinal(), 3000L);
    }

    public void initInAppTemplateManager() {
        this.handler.sendEmptyMessage(Action.INIT_INAPP_TEMPLATE_MANAGER.ordinal());
    }

    public void retrieveDatawalletPolicy() {
        this.handler.sendEmptyMessage(Action.RETRIEVE_DATAWALLET_POLICY.ordinal());
    }

    public void requestHeapDump() {
        this.handler.sendEmptyMessage(Action.HEAP_DUMP.ordinal());
    }

    /**
     * Runs on the handler thread. Returns true for every message, so no message is passed on to
     * other handling.
     */
    @Override
    public boolean handleMessage(Message msg) {
        // When auth is stale and the refresh fails, the message is consumed, not requeued, so it
        // must not be relied on to run later; a consent request is stored first for a later run.
        if (!this.needsAuthRefresh()) {
            if (Action.REQUEST_GDPR_DATA.ordinal() == msg.what && Configuration.isSdkEnabled() && msg.getData() != null) {
                GDPR pendingGdpr = (GDPR) msg.getData().getParcelable("com.norlenor.gdpr.data.request");
                if (pendingGdpr != null) {
                    this.storage.insertGdpr(pendingGdpr);
                    this.schedulePendingActions();
                }
            }
            return true;
        }

        // When the SDK is disabled, messages are dropped without scheduling any retry.
        if (!Configuration.isSdkEnabled()) {
            return true;
        }

        int what = msg.what;
        Bundle data = msg.getData();
        // Message types that cannot fail, such as heap dump or policy retrieval, leave this true,
        // so the last request time below is updated for them as well.
        boolean allSent = true;

        if (Action.HEAP_DUMP.ordinal() == what ) {
            if(heapDumpState.getOptInHeapDump()) {
                heapDumper.startUpload();
            }
        } else if (Action.PENDING_ADDED.ordinal() == what) {
            this.handlePendingAdded((Boolean) msg.obj);
        } else if (Action.EXECUTE_PENDING_ACTIONS.ordinal() == what) {
            this.executePendingActions();
        } else if (Action.LOAD_CAMPAIGNS.ordinal() == what) {
            allSent = this.loadCampaigns((Boolean) msg.obj);
        } else if (Action.RETRIEVE_DATAWALLET_POLICY.ordinal() == what) {
            this.networkClient.updatePolicy(this.storage);
        } else if (Action.REQUEST_GDPR_DATA.ordinal() == what && data != null) {
            GDPR gdprData = (GDPR) data.getParcelable("com.norlenor.gdpr.data.request");
            if (gdprData != null) {
                this.storage.insertGdpr(gdprData);
                // The record is stored before sending, so on failure it remains for
                // sendGdprRequests and another run is scheduled.
                allSent = this.sendGdprData(gdprData);
            }
        } else if (Action.REGISTER_PUSH_TOKEN.ordinal() == what && data != null ) {
            allSent = this.sendPushToken(data.getString("com.dorbevex.internal.request.TOKEN_FCM"));
        } else if (Action.INIT_INAPP_TEMPLATE_MANAGER.ordinal() == what) {
            CampaignFiles.init(context);
        }

        if (!allSent) {
            this.schedulePendingActions();
        }

        // Checked after the retry scheduling, so any run queued above keeps alarmScheduled set
        // until executePendingActions clears it.
        if (Action.INIT_SDK.ordinal() == what) {
            this.executePendingActions();
        }

        if (allSent) {
            Configuration.setLastRequestTime(TimeUtils.currentTimeMillis());
        }

        return true;
    }

    @SuppressLint("CommitPrefEdits")
    private boolean loadCampaigns(boolean notifyListener) {
        if (!Configuration.isCampaignsEnabled()) {
            return true;
        } else {
            // The flag brackets the fetch. If the process stops before it is cleared,
            // loadCampaignsIfRequested retries the load on the next pending run.
            EditorCompat.applyEditor(this.preferences.edit().putBoolean("com.dorbevex.prefs.LOAD_CAMPAIGNS_REQUESTED", true));
            List<Campaign> remoteCampaigns = this.networkClient.fetchCampaigns();
            EditorCompat.applyEditor(this.preferences.edit().putBoolean("com.dorbevex.prefs.LOAD_CAMPAIGNS_REQUESTED", false));

            if (remoteCampaigns.isEmpty()) {
                log.debug("No remote campaigns ongoing.");
            }

            Map<String, Campaign> campaigns = this.storage.getCampaignMap();
            // Stored campaigns that are still present remotely are removed from the map, so only
            // the campaigns no longer offered remain and are deleted below. For example, stored A
            // and B with remote B and C deletes A only.
            if (!campaigns.isEmpty()) {

                for (Campaign campaign : remoteCampaigns) {
                    campaigns.remove(campaign.getIdentifier());
                }

            }

            for (Campaign campaign : campaigns.values()) {
                campaign.deleteFrom(this.storage);
            }

            for (Campaign campaign : remoteCampaigns) {
                try {
                    // A negative row id or a constraint error means the campaign is already
                    // stored; it is skipped and not enqueued again.
                    if (this.storage.insertCampaign(campaign, this.inboxManager) < 0L) {
                        log.debug("Campaign already exists in db : " + campaign.getIdentifier());
                        continue;
                    }
                    // Only campaigns whose files are already ready are enqueued here. The others
                    // are downloaded by processInAppTemplates.
                    if (this.inAppListener != null && CampaignFiles.isCampaignReady(campaign)) {
                        this.inAppListener.enqueueCampaign(campaign);
                    }
                } catch (SQLiteConstraintException e) {
                    log.debug("Campaign already exists in db : " + campaign.getIdentifier());
                }
            }

            processInAppTemplates();
            if (notifyListener) {
                log.debug("notify campaigns updated");
                this.campaignListener.notifyCampaignsUpdated();
            }

            // Geofences are refreshed and the finished broadcast is sent after every completed
            // load, whether or not listeners were notified.
            this.campaignRefresher.refreshGeofences();
            this.notifyInAppRequestFinished();

            return true;
        }
    }

    /**
     * Looks at every stored template campaign, not only new ones. It downloads the ones whose
     * files are not ready, then enqueues those that became ready, if a listener is set.
     */
    private void processInAppTemplates() {
        List<InAppTemplateCampaign> templateCampaigns = this.storage.getInAppTemplateCampaigns();
        log.debug("Loaded " + templateCampaigns.size() + " InApp template campaigns");
        List<InAppTemplateCampaign> notUnzipped = new ArrayList<>();

        for (InAppTemplateCampaign campaign : templateCampaigns) {
            if (!CampaignFiles.isCampaignReady(campaign)) {
                notUnzipped.add(campaign);
            }
        }

        if (!notUnzipped.isEmpty()) {
            this.networkClient.downloadInAppTemplates(notUnzipped);

            if (this.inAppListener != null) {
                for (InAppTemplateCampaign campaign : notUnzipped) {
                    if (CampaignFiles.isCampaignReady(campaign)) {
                        this.inAppListener.enqueueCampaign(campaign);
                    }
                }
            }
        }

    }

    private void handlePendingAdded(boolean markAsSent) {
        if (this.hasConnectivity()) {
            if (markAsSent) {
                this.cancelExecutePendingActions();
                this.executePendingActions();
            } else {
                this.schedulePendingActions();
            }
        }

    }

    public void requestLoadCampaigns(boolean notifyListener) {
        Message msg = Message.obtain(this.handler, Action.LOAD_CAMPAIGNS.ordinal());
        msg.obj = notifyListener;
        this.handler.sendMessage(msg);
    }

    /**
     * Removing queued runs first leaves a single immediate run instead of a duplicate.
     */
    public void requestExecutePendingActions() {
        this.handler.removeMessages(Action.EXECUTE_PENDING_ACTIONS.ordinal());
        this.handler.sendEmptyMessage(Action.EXECUTE_PENDING_ACTIONS.ordinal());
    }

    public void requestGdprData(GDPR gdpr) {
        Message msg = Message.obtain(this.handler, Action.REQUEST_GDPR_DATA.ordinal());
        Bundle data = new Bundle();
        data.putParcelable("com.norlenor.gdpr.data.request", gdpr);
        msg.setData(data);
        this.handler.sendMessage(msg);
    }

    private boolean sendPushToken(String token) {
        if (!Configuration.isPushEnabled()) {
            return true;
        } else {
            return this.pushManager.sendToken(token);
        }
    }

    private boolean sendGdprData(GDPR gdpr) {
        boolean sent = networkClient.sendGdprConsent(gdpr);
        if(sent) {
            storage.deleteGdpr(gdpr);
        }

        return sent;
    }

    public void requestPushTokenRegistration(String token) {
        Message msg = Message.obtain(this.handler, Action.REGISTER_PUSH_TOKEN.ordinal());
        Bundle data = new Bundle();
        data.putString("com.dorbevex.internal.request.TOKEN_FCM", token);
        msg.setData(data);
        this.handler.sendMessage(msg);
    }

    /**
     * True when the last refresh was under 14400000 ms, four hours, ago, or when a new refresh
     * succeeds. handleMessage processes messages only on true.
     */
    private boolean needsAuthRefresh() {
        return TimeUtils.currentTimeMillis() - authTimestamp < 14400000 || refreshAuth();
    }

    /**
     * Environment settings are reloaded before the subdomain refresh. The timestamp moves forward
     * only on success, so the next message tries again after a failure.
     */
    private boolean refreshAuth() {
        this.sdkCore.loadEnvironmentSettings();
        boolean authRefreshed = this.networkClient.refreshSubdomain();
        if (authRefreshed) {
            setAuthTimestamp(TimeUtils.currentTimeMillis());
        }
        return authRefreshed;
    }

    private void setAuthTimestamp(Long timestamp) {
        this.authTimestamp = timestamp;
        saveAuthTimestamp();
    }

    /**
     * A negative delay means the ten-second spacing has already passed, so the run is queued
     * immediately.
     */
    private void scheduleExecutePendingActions(int delay) {
        if (delay < 0) {
            delay = 0;
        }

        log.debug("Set an \'execute pending actions\' alarm with a delay of " + delay + "ms");
        this.handler.sendEmptyMessageDelayed(Action.EXECUTE_PENDING_ACTIONS.ordinal(), delay);
    }

    public void cancelExecutePendingActions() {
        log.debug("Cancel any \'execute pending actions\' alarm");
        this.handler.removeMessages(Action.EXECUTE_PENDING_ACTIONS.ordinal());
    }

    /**
     * Only called from handler-thread paths, so the flag needs no synchronization.
     */
    private void schedulePendingActions() {
        if (!this.alarmScheduled) {
            this.alarmScheduled = true;
            long lastExecutionTime = this.preferences.getLong("com.dorbevex.prefs.PREFS_LAST_PENDING_EXECUTION_TIME", 0L);
            // The delay is measured from the last execution: a run 4000 ms ago gives 10000 - 4000
            // = 6000 ms, and a run 15000 ms ago gives -5000, which is clamped to 0. With no
            // recorded run, the delay is 0.
            this.scheduleExecutePendingActions(lastExecutionTime == 0L ? 0 : (int) (lastExecutionTime + 10000L - TimeUtils.currentTimeMillis()));
        }
    }

    private boolean sendSessionId(Session session) {
        return this.networkClient.requestSessionId(session);
    }

    /**
     * Fills out with sessions carrying at most 100 logs in total, stopping when the measured
     * payload would pass 65000. Returns false when any log was left behind.
     */
    private boolean collectLogsToSend(List sessions, List out) {
        boolean allInserted = true;
        boolean limitReached = false;
        boolean logAdded = false;
        int logCount = 100;
        for (Iterator iterator = sessions.iterator(); iterator.hasNext(); ) {
            Session session = (Session) iterator.next();
            // The size of the sessions already collected is measured once per session, and the
            // growing current session is added to it for each log.
            int sessionSize = this.networkClient.measureAttributesSize(out);
            // One extra log is read to detect overflow. A session with 150 logs reads 101 and
            // drops the last, marking the batch incomplete. Once the budget is used up, the single
            // log read is dropped as well, so the session is skipped.
            List logs = this.storage.getLogs(session.getSessionLocalId(), logCount + 1);
            if (logs.size() > logCount) {
                allInserted = false;
                logs.remove(logs.size() - 1);
            }

            List sessionLogs = new ArrayList();
            session.setLogs(sessionLogs);
            for (Object logObject : logs) {
                Log log = (Log) logObject;
                // Measured before the log is added, so the last accepted log can push the payload
                // over 65000.
                int logSize = this.networkClient.measureSessionSize(session);
                // Stop at the log budget or the payload size limit, but always keep at least one log
                if ((logCount <= 0 || logSize + sessionSize > 65000) && logAdded) {
                    allInserted = false;
                    limitReached = true;
                    break;
                }

                sessionLogs.add(log);
                --logCount;
                logAdded = true;
            }

            // Sessions that got no logs are left out of the batch.
            if (!sessionLogs.isEmpty()) {
                out.add(session);
            }

            // Once a limit is hit, later sessions are not read at all; they are left for the next
            // run.
            if (limitReached) {
                break;
            }
        }

        log.debug("Found sessions to send : " + out);
        return allInserted;
    }

    /**
     * Message.what carries each constant's ordinal, so a code's meaning depends on the constant's
     * position in this enum.
     */
    enum Action
    {
        PENDING_ADDED,
        EXECUTE_PENDING_ACTIONS,
        LOAD_CAMPAIGNS,
        REGISTER_PUSH_TOKEN,
        HEAP_DUMP,
        INIT_SDK,
        RETRIEVE_DATAWALLET_POLICY,
        REQUEST_GDPR_DATA,
        INIT_INAPP_TEMPLATE_MANAGER
    }
}
