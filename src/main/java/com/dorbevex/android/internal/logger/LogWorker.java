/*
 * Moves all work on the SDK's logs onto one background thread. The entry methods only post
 * messages or runnables to a Handler, and handleMessage dispatches by Action ordinal to
 * startSession, checkTriggers or closeOpenSessions. Because one looper runs everything, a session
 * is stored and the location read before later logs are checked, and the location field is only
 * touched on that thread. Each step ends by telling the request worker that pending data exists.
 */
package com.dorbevex.android.internal.logger;

import android.location.Location;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Message;

import com.dorbevex.android.internal.campaign.ProfileManager;
import com.dorbevex.android.internal.database.LocalDatabase;
import com.dorbevex.android.internal.location.ConnectivityTracker;
import com.dorbevex.android.internal.location.LocationProvider;
import com.dorbevex.android.internal.object.campaigns.Campaign;
import com.dorbevex.android.internal.service.CampaignDisplayManager;
import com.dorbevex.android.internal.service.RequestWorker;
import com.dorbevex.android.internal.support.DebugLogger;
import com.norlenor.internal.OptInAnalyticsState;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Works on the logs of the log manager on its own thread, in order: stores new sessions, runs
 * each stored log through the campaign triggers, closes the open sessions, and tells the request
 * worker that there is something to send.
 */
class LogWorker implements Handler.Callback {

    private static final DebugLogger logger = new DebugLogger(LogWorker.class);

    private final Handler handler;
    private final LocationProvider locationProvider;
    private final LocalDatabase database;
    private final ProfileManager profileManager;
    private final CampaignDisplayManager campaignDisplayManager;
    private final OptInAnalyticsState optInState;
    private final ConnectivityTracker geofenceTracker;
    private final LogManager logManager;
    private final RequestWorker requestWorker;
    /**
     * Location the triggers are checked against, read when a session starts.
     */
    private Location location;

    LogWorker(LocationProvider locationProvider, LocalDatabase database, ProfileManager profileManager,
              CampaignDisplayManager campaignDisplayManager, OptInAnalyticsState optInState,
              ConnectivityTracker geofenceTracker, LogManager logManager, RequestWorker requestWorker) {
        // The thread is started here and is never quit in this class, so it runs for as long as
        // the process does.
        HandlerThread handlerThread = new HandlerThread(LogWorker.class.getCanonicalName() + "Thread");
        handlerThread.start();
        this.handler = new Handler(handlerThread.getLooper(), this);
        this.locationProvider = locationProvider;
        this.database = database;
        this.profileManager = profileManager;
        this.campaignDisplayManager = campaignDisplayManager;
        this.optInState = optInState;
        this.geofenceTracker = geofenceTracker;
        this.logManager = logManager;
        this.requestWorker = requestWorker;
    }

    void addSession(Session session) {
        // Message.obtain takes a pooled message; what carries the Action ordinal and obj carries
        // the session, and handleMessage decodes both.
        handler.sendMessage(Message.obtain(handler, Action.ADD_SESSION.ordinal(), session));
    }

    void processLog(Log log) {
        handler.sendMessage(Message.obtain(handler, Action.PROCESS_LOG.ordinal(), log));
    }

    void closeSessions() {
        handler.sendEmptyMessage(Action.CLOSE_SESSIONS.ordinal());
    }

    /**
     * Runnables share the queue with the messages, so they run in order with the sessions and
     * logs.
     */
    void post(Runnable runnable) {
        handler.post(runnable);
    }

    /**
     * A campaign without triggers goes to the display queue as soon as it is received.
     */
    void enqueueCampaign(final Campaign campaign) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                logManager.logCampaignReceived(campaign);
                // A campaign with triggers is only logged here; it waits until checkTriggers
                // matches a log.
                if (!campaign.hasTrigger()) {
                    campaignDisplayManager.enqueueCampaigns(Collections.singletonList(campaign));
                }
            }
        });
    }

    @Override
    public boolean handleMessage(Message message) {
        // Message codes are Action ordinals; a message with any other code is ignored but still
        // reported as handled.
        if (Action.ADD_SESSION.ordinal() == message.what) {
            startSession((Session) message.obj);
        } else if (Action.PROCESS_LOG.ordinal() == message.what) {
            checkTriggers((Log) message.obj);
        } else if (Action.CLOSE_SESSIONS.ordinal() == message.what) {
            closeOpenSessions();
        }
        // Returning true tells the Handler the message is consumed, so its own handleMessage does
        // not run.
        return true;
    }

    private void startSession(Session session) {
        // If the session cannot be stored, nothing else runs: no launch count refresh, no new
        // location and no notice to the request worker.
        if (!database.persistSession(session)) {
            logger.error("Cannot store session " + session);
            return;
        }
        // A new session is a new launch, and campaigns may have changed since the last one
        profileManager.refreshLaunchCount();
        geofenceTracker.refreshGeofences();
        location = locationProvider.getLocation();
        requestWorker.notifyPendingAdded(false);
    }

    private void checkTriggers(Log log) {
        profileManager.processCounterTriggers(log, location);
        profileManager.processEventTriggers(log, location);
        // Campaigns whose unless-conditions are now met are cancelled before any is displayed
        profileManager.activateCampaigns(logManager);
        // The lists are raw and elements are cast to Campaign below, so any other element type in
        // the result throws ClassCastException.
        List triggered = profileManager.processTriggeredCampaigns2(location, log, logManager);
        List toDisplay = new ArrayList();
        for (Object campaign : triggered) {
            // A campaign cancelled by activateCampaigns above is dropped here, so a cancellation
            // wins over a trigger fired by the same log.
            if (!((Campaign) campaign).isCanceled()) {
                toDisplay.add(campaign);
            }
        }
        campaignDisplayManager.enqueueCampaigns(toDisplay);
        // Otherwise the request worker gets no notice for this log.
        if (optInState.getOptInAnalytics() || log.isUserOptedOut()) {
            requestWorker.notifyPendingAdded(false);
        }
    }

    /**
     * Each open session gets its end log, dated at its last log, and is marked closed.
     */
    private void closeOpenSessions() {
        // Sessions with and without an id are merged into one list and handled the same way.
        List<Session> sessions = new ArrayList<>();
        sessions.addAll(database.getSessionsWithId());
        sessions.addAll(database.getSessionsWithoutId());
        for (Session session : sessions) {
            // Closed sessions are skipped, so a repeated close request adds no second end log.
            if (session.isClosed()) {
                continue;
            }
            // The session's logs are loaded from the database before the end checks, which read
            // them.
            session.setLogs(database.getLogsForSession(session.getSessionLocalId()));
            if (!session.hasEndSession()) {
                // An end log is added only when none exists, so a session that ended normally
                // keeps its own.
                database.insertLog(logManager.createEndSessionLog(session, session.getEndDate()));
            }
            database.closeSession(session.getSessionLocalId());
            logger.debug("Closed session " + session.getSessionLocalId());
        }
        // Called even when no session was open; the argument is true here and false after a
        // session or a log.
        requestWorker.notifyPendingAdded(true);
    }

    /**
     * Kinds of queued work: process a log, add a session, or close sessions.
     */
    enum Action {
        /**
         * Message codes are these ordinals, so reordering the constants changes the codes; the
         * senders and handleMessage all go through the enum and stay in step.
         */
        PROCESS_LOG, ADD_SESSION, CLOSE_SESSIONS
    }
}
