/*
 * Records analytics events grouped into sessions. Each public log method goes through a private
 * helper that builds a Log with the current session, started lazily if none exists, and the
 * current user id, then calls processLog, which applies the opt-in rule, inserts the log into the
 * local database and hands stored logs to the LogWorker. Going to the background persists the time
 * and session id in shared preferences and arms an alarm for the timeout; loadSession reads them
 * back to resume or close that session. User id changes close the session and post the switch to
 * the worker.
 */
package com.dorbevex.android.internal.logger;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.text.TextUtils;

import com.norlenor.internal.OptInAnalyticsState;
import com.dorbevex.android.internal.Configuration;
import com.dorbevex.android.internal.database.LocalDatabase;
import com.dorbevex.android.internal.listener.FaSdkReceiver;
import com.dorbevex.android.internal.logger.Log.Type;
import com.dorbevex.android.internal.object.campaigns.Campaign;
import com.dorbevex.android.internal.campaign.ProfileManager;
import com.dorbevex.android.internal.service.CampaignDisplayManager;
import com.dorbevex.android.internal.service.RequestWorker;
import com.dorbevex.android.internal.support.DebugLogger;
import com.dorbevex.android.internal.support.TimeUtils;
import com.dorbevex.android.internal.location.ConnectivityTracker;
import com.dorbevex.android.internal.location.LocationProvider;

import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * This manager is responsible to log events in a session
 */
public class LogManager {

    private final Context context;

    private final LocalDatabase database;

    /**
     * Decides whether new sessions are registered with the worker and whether ordinary logs are
     * stored.
     */
    private final OptInAnalyticsState optInState;

    /**
     * Attached to every log created here; starts from Configuration's customer id and is null when
     * no user is set.
     */
    private String userId;

    /**
     * Built once by getEndSessionIntent so that scheduling and cancelling act on the same
     * PendingIntent.
     */
    private PendingIntent endSessionAlarmIntent;

    private final DebugLogger logger;

    /**
     * Null after closeSession until the next start; getCurrentSession starts one on demand.
     */
    Session currentSession = null;

    /**
     * Also compared against the elapsed background time in loadSession.
     */
    protected final int sessionTimeout; // in seconds
    /**
     * Receives new sessions, stored logs, queued campaigns and posted runnables, and closes
     * sessions on closeSession.
     */
    protected LogWorker sessionHandler;

    // The app counts as in the background until an activity resumes, as in ForegroundDetector.
    private boolean inBackground = true;

    /**
     * Wall-clock millis when the app last went to the background; null while in the foreground,
     * and persisted together with backgroundSessionId so a later process can judge the timeout.
     */
    private Long backgroundAtMillis = null;

    /**
     * Local id of the session that was current when the app went to the background.
     */
    private Long backgroundSessionId = null;

    /**
     * Same RequestWorker that the LogWorker receives; this manager registers itself as its in-app
     * listener.
     */
    protected RequestWorker sessionService;

    final LocationProvider locationHelper;

    public LogManager(Context context, LocalDatabase database, OptInAnalyticsState optInState, int sessionTimeout,
                      LocationProvider locationHelper, ProfileManager profileManager,
                      CampaignDisplayManager campaignDisplayManager, ConnectivityTracker connectivityTracker,
                      RequestWorker requestWorker) {
        this.logger = new DebugLogger(LogManager.class);
        this.context = context;
        this.database = database;
        this.optInState = optInState;
        this.userId = Configuration.getCustomerId();
        this.sessionTimeout = sessionTimeout;
        this.locationHelper = locationHelper;

        // The worker gets the same database, opt-in state and request worker, plus a
        // back-reference to this manager.
        sessionHandler = new LogWorker(
                this.locationHelper,
                this.database,
                profileManager,
                campaignDisplayManager,
                this.optInState,
                connectivityTracker,
                this,
                requestWorker);

        sessionService = requestWorker;
        sessionService.setInAppListener(this);
    }

    private void cancelEndSessionAlarm() {
        logger.debug("Cancel any end session alarm");
        AlarmManager am = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);
        // Cancelling matches on the cached PendingIntent, so this removes an alarm set by
        // scheduleEndSessionAlarm; a missing AlarmManager is tolerated.
        PendingIntent pi = getEndSessionIntent();
        if (am != null) {
            am.cancel(pi);
        }
    }

    private PendingIntent getEndSessionIntent() {
        // FLAG_CANCEL_CURRENT cancels any existing matching PendingIntent when a new one is made,
        // so caching keeps set and cancel on the same instance.
        if (endSessionAlarmIntent == null) {
            Intent i = FaSdkReceiver.createIntent(this.context, "com.dorbevex.android.session");
            endSessionAlarmIntent = PendingIntent.getBroadcast(this.context, 0, i, PendingIntent.FLAG_CANCEL_CURRENT);
        }
        return endSessionAlarmIntent;
    }

    // Preferences to read

    private void loadPreferences() {
        SharedPreferences preferences = context.getSharedPreferences(LOG_MANAGER_PREFERENCES,
                Context.MODE_PRIVATE);
        // 0 is the default for a missing key, so it is mapped back to null; a stored zero would
        // also read as absent.
        this.backgroundAtMillis =
                preferences.getLong(PASSED_FOR_BACK_GROUND_TIME_MILLIS, 0);
        if (this.backgroundAtMillis == 0) {
            this.backgroundAtMillis = null;
        }
        this.backgroundSessionId =
                preferences.getLong(PASSED_FOR_BACK_GROUND_SESSION_ID, 0);
        if (this.backgroundSessionId == 0) {
            this.backgroundSessionId = null;
        }
    }

    private void savePreferences() {
        SharedPreferences.Editor spe =
                context.getSharedPreferences(LOG_MANAGER_PREFERENCES, Context.MODE_PRIVATE).edit();

        // Null removes the key instead of writing a value, which loadPreferences reads back as 0
        // and then null.
        if (this.backgroundAtMillis == null) {
            spe.remove(PASSED_FOR_BACK_GROUND_TIME_MILLIS);
        } else {
            spe.putLong(PASSED_FOR_BACK_GROUND_TIME_MILLIS,
                    this.backgroundAtMillis);
        }
        if (this.backgroundSessionId == null) {
            spe.remove(PASSED_FOR_BACK_GROUND_SESSION_ID);
        } else {
            spe.putLong(PASSED_FOR_BACK_GROUND_SESSION_ID,
                    this.backgroundSessionId);
        }
        // apply writes asynchronously; the in-memory fields already hold the new values.
        spe.apply();
    }

    /* Utils */

    public Log createEndSessionLog(Session session, Date date) {
        // Builds an end-of-session SYSTEM log for the given session without storing it; the caller
        // decides what to do with it.
        return Log.createEmpty(session, Log.Type.SYSTEM, date, FALOG_NAME_SESSION_END, getUserId());
    }

    /**
     * Creates a session stamped now; it is handed to the worker only when analytics opt-in is on,
     * but it always becomes current and receives a start log.
     */
    final void startNewSession() {
        Session session = new Session(sessionTimeout);
        if (this.optInState.getOptInAnalytics()) {
            logger.debug("New current session : " + session);
            sessionHandler.addSession(session);
        }

        // Both request-worker calls run whether or not analytics opt-in is on.
        sessionService.notifyPendingAdded(true);
        sessionService.requestLoadCampaigns(true);

        // Must be set before logAtDate: that call goes through getCurrentSession, which would
        // otherwise see null and call back into startNewSession again and again.
        currentSession = session;
        logAtDate(session.getStartDate(), Log.Type.SYSTEM, FALOG_NAME_SESSION_START);
        // The location arrives asynchronously, so its log lands in whichever session is current
        // when the listener runs.
        locationHelper.requestLocationAsync(new LocationSuccessListener(this));
    }

    /**
     * Only assigns the field; unlike changeUserId it never closes or restarts a session.
     */
    final synchronized void setUserId(String userId) {
        this.userId = userId;
    }

    /* Logs on start/stop */

    public void logUserOptedOut() {
        // Logged before closing so the event joins the current session; processLog keeps logs
        // whose isUserOptedOut is true even when analytics are off.
        logAtDate(new Date(), Log.Type.SYSTEM, FALOG_NAME_OPTED_OUT);
        closeSession();
    }

    /**
     * Closing through the worker happens before the replacement session is created and logged.
     */
    public void restartSession() {
        closeSession();
        logger.debug("Starting a new session");
        startNewSession();
    }

    /* Getters */

    public synchronized Session getCurrentSession() {
        // Any log call made after closeSession lands here and opens a new session, so logging
        // alone can restart a session.
        if (currentSession == null) {
            startNewSession();
        }

        return currentSession;
    }

    public synchronized String getUserId() {
        return userId;
    }

    /**
     * Preferences file holding the background timestamp and session id between process runs.
     */
    private static final String LOG_MANAGER_PREFERENCES = "com.norlenor.internal.logger.LogManager.preferences";

    private static final String PASSED_FOR_BACK_GROUND_TIME_MILLIS = "passedInBackgroundAtMillis";

    private static final String PASSED_FOR_BACK_GROUND_SESSION_ID = "passedInBackgroundLocalSessionId";

    private static final String FALOG_NAME_CAMPAIGN_DISPLAY_BUTTON_RATE = "FALogNameInAppEvaluationRatePressed";

    private static final String FALOG_NAME_CAMPAIGN_DISPLAY_CLOSED = "FALogNameInAppDismissed";

    private static final String FALOG_NAME_CAMPAIGN_DISPLAY_SHOWN = "FALogNameInAppDisplayed";

    private static final String FALOG_NAME_CAMPAIGN_DISPLAY_BUTTON_DISMISS_POSITIVE =
            "FALogNameInAppEvaluationPosPressed";

    private static final String FALOG_NAME_CAMPAIGN_DISPLAY_BUTTON_DISMISS_NEGATIVE =
            "FALogNameInAppEvaluationNegPressed";

    private static final String FALOG_NAME_REACHES_PLACE = "FALogNameUserEnteredArea";

    private static final String FALOG_NAME_LEVEL_IN_PLACE = "FALogNameUserExitedArea";

    private static final String FALOG_NAME_OPTED_OUT = "FALogNameUserOptedOut";

    private static final String FALOG_NAME_CAMPAIGN_RECEIVED = "FALogNameDidReceiveTheCampaign";

    private static final String FALOG_NAME_CAMPAIGN_TRIGGER_REACHED = "FALogNameTriggersReached";

    private static final String FALOG_NAME_CAMPAIGN_TRIGGER_UNLESS_REACHED = "FALogNameUnlessConditionsReached";

    private static final String FALOG_NAME_SESSION_START = "FALogNameStartSession";

    private static final String FALOG_NAME_SESSION_END = "FALogNameEndSession";

    private static final String FALOG_NAME_LOCATION = "FALogNameLocation";

    private static final String FALOG_NAME_NOTIFICATION_RECEIVED = "FALogNamePushMessageReceived";

    private static final String FALOG_NAME_NOTIFICATION_OPENED = "FALogNameApplicationOpenedFromPushMessage";

    private static final String FALOG_NAME_DATA_EVENT_ZIPSLIP = "FALogNameZipSlipVulnerability";

    private static final String FALOG_NAME_ERROR_SDK = "FALogNameSDKError";

    private static final String FALOG_NAME_CRASH = "FALogNameCrash";

    private static final String FALOG_NAME_EVENT_ENTER_FOREGROUND = "FALogNameEnterForeground";

    private static final String FALOG_NAME_EVENT_ENTER_BACKGROUND = "FALogNameEnterBackground";

    public void loadSession() {
        this.loadPreferences();

        // Both values are written together by setInBackground, so a session is restored only when
        // the app left it in the background.
        if (this.backgroundSessionId != null && this.backgroundAtMillis != null) {
            // Restores the backgrounded session from the database, then closes it if the app
            // stayed away longer than the timeout. Example: timeout 30 s, background at 1,000,000
            // ms, now 1,045,000 ms gives 45 s, which is over 30, so the session is closed.
            currentSession = database.getSession(this.backgroundSessionId);
            // Integer division truncates, so 30,900 ms counts as 30 s and does not exceed a 30 s
            // timeout.
            Long elapsedSeconds = (TimeUtils.currentTimeMillis() - this.backgroundAtMillis) / 1000;
            if (elapsedSeconds > this.sessionTimeout) {
                this.closeSession();
            }
        }

        // The saved state is consumed once, whether or not it restored a session.
        this.backgroundSessionId = null;
        this.backgroundAtMillis = null;
        this.savePreferences();

        logger.debug("Session loaded " + (currentSession != null ? currentSession.toString() : null));
    }

    /* Session management */

    public void startSession() {
        startNewSession();
    }

    public void startSessionIfNeeded() {
        // Does nothing while in the background, so this path opens sessions only in the
        // foreground.
        if (this.inBackground) {
            return;
        }

        if (currentSession == null) {
            // Starts a session and arms the end alarm for sessionTimeout seconds.
            restartSession();
            this.scheduleEndSessionAlarm(this.sessionTimeout);
        }
    }

    public synchronized void resetSessionAsync() {
        // No-op when no user is set; otherwise the session closes now and clearing the id plus
        // starting a session run later on the worker.
        if (userId == null) {
            return;
        }

        closeSession();
        ClearUserIdRunnable runnable = new ClearUserIdRunnable(this);
        sessionHandler.post(runnable);
    }

    /* In-app */

    public void logInAppEvaluationRatePressed(String campaignId) {
        logWithValue(Type.AUTOMATIC, FALOG_NAME_CAMPAIGN_DISPLAY_BUTTON_RATE, campaignId);
    }

    public void logInAppDismissed(String campaignId) {
        logWithValue(Type.AUTOMATIC, FALOG_NAME_CAMPAIGN_DISPLAY_CLOSED, campaignId);
    }

    /* Inner methods */

    boolean processLog(Log log) {
        // Returns true only when the log has valid details, passes the opt-in rule and the
        // database insert succeeds; only such logs reach the worker.
        boolean stored = log.hasValidDetails();
        if (stored) {
            // With analytics off, only logs that report the user opting out are kept.
            if (!this.optInState.getOptInAnalytics() && !log.isUserOptedOut()) {
                logger.debug("User is opt-out analytics, the following log will not be sent to server :\n" + log.toString());
                stored = false;
            } else {
                stored = database.insertLog(log);
            }

            if (stored) {
                sessionHandler.processLog(log);
            }
        }

        return stored;
    }

    public boolean logSdkError(String errorMessage, String errorCode) {
        // Logged as an ERROR entry under the SDK error name with a two-entry map holding the
        // message and the code.
        HashMap<String, String> map = new HashMap<>(2);
        map.put("campaignId", errorMessage);
        map.put("type", errorCode);

        return this.logErrorWithMap(FALOG_NAME_ERROR_SDK, map);
    }

    public boolean logCustomEvent(String key, String value) {
        // Stored as a CUSTOM log whose name is the caller's key and whose value is the given text.
        return this.logWithValue(Type.CUSTOM, key, value);
    }

    public void logInAppDismissedWithData(String campaignId, String type) {
        // Single-entry map whose key is the campaign id and whose value is the type.
        HashMap<String, String> map = new HashMap<>(1);
        map.put(campaignId, type);
        logWithMap(Type.AUTOMATIC, FALOG_NAME_CAMPAIGN_DISPLAY_CLOSED, map);
    }

    public void logInAppEvaluationPositivePressed(String campaignId) {
        logWithValue(Type.AUTOMATIC, FALOG_NAME_CAMPAIGN_DISPLAY_BUTTON_DISMISS_POSITIVE, campaignId);
    }

    public boolean logCustomEventWithMap(String key, Map values) {
        // CUSTOM counterpart of logWithMap; returns whether the log was stored.
        return this.logWithMap(Type.CUSTOM, key, values);
    }

    public void logPushMessageOpenedWithIds(String campaignId, String payloadId) {
        // Two-entry map carrying both the campaign id and the payload id.
        HashMap<String, String> map = new HashMap<>(2);
        map.put("campaign_identifier", campaignId);
        map.put("alertIdentifier", payloadId);
        this.logWithMap(Type.AUTOMATIC, FALOG_NAME_NOTIFICATION_OPENED, map);
    }

    public void logInAppDisplayed(String campaignId) {
        logWithValue(Type.AUTOMATIC, FALOG_NAME_CAMPAIGN_DISPLAY_SHOWN, campaignId);
    }

    public void logPushMessageOpened(String campaignId) {
        logWithValue(Type.AUTOMATIC, FALOG_NAME_NOTIFICATION_OPENED, campaignId);
    }

    /**
     * The data string fills the slot other callers use for an event name, with no value attached.
     */
    public boolean logError(String data) {
        return this.logWithCurrentDate(Type.ERROR, data);
    }

    public void logPushMessageReceived(String payloadId) {
        logWithValue(Type.AUTOMATIC, FALOG_NAME_NOTIFICATION_RECEIVED, payloadId);
    }

    public void logTriggersReached(String campaignId) {
        logWithValue(Type.AUTOMATIC, FALOG_NAME_CAMPAIGN_TRIGGER_REACHED, campaignId);
    }

    public void logInAppEvaluationNegativePressed(String campaignId) {
        logWithValue(Type.AUTOMATIC, FALOG_NAME_CAMPAIGN_DISPLAY_BUTTON_DISMISS_NEGATIVE, campaignId);
    }

    /**
     * Builds a Log with no value at the given date; getCurrentSession may start a session as a
     * side effect.
     */
    private boolean logAtDate(Date date, Log.Type type, String data) {
        return processLog(Log.createEmpty(this.getCurrentSession(), type, date, data, this.getUserId()));
    }

    /**
     * JSON payload variant, used for crash and data events, stamped with the current time.
     */
    private boolean logWithJson(Log.Type type, String key, JSONObject value) {
        return processLog(Log.createWithJson(this.getCurrentSession(), type, new Date(), key, value, this.getUserId()));
    }

    public void logUnlessConditionsReached(String campaignId) {
        logWithValue(Type.AUTOMATIC, FALOG_NAME_CAMPAIGN_TRIGGER_UNLESS_REACHED, campaignId);
    }

    public void logUserEnteredArea(String areaID) {
        logWithValue(Type.AUTOMATIC, FALOG_NAME_REACHES_PLACE, areaID);
    }

    public void logUserExitedArea(String areaID) {
        logWithValue(Type.AUTOMATIC, FALOG_NAME_LEVEL_IN_PLACE, areaID);
    }

    public boolean logCustom(String msg) {
        return this.logWithCurrentDate(Type.CUSTOM, msg);
    }

    /**
     * Map payload variant, stamped with the current time.
     */
    private boolean logWithMap(Log.Type type, String key, Map values) {
        return processLog(Log.createWithMap(this.getCurrentSession(), type, new Date(), key, values, this.getUserId()));
    }

    /**
     * Single text value variant, used by most event loggers here.
     */
    private boolean logWithValue(Type type, String key, String value) {
        return processLog(Log.createWithText(this.getCurrentSession(), type, new Date(), key, value, this.getUserId()));
    }

    private boolean logWithCurrentDate(Log.Type type, String data) {
        return this.logAtDate(new Date(), type, data);
    }

    /**
     * Logs the given location, if any
     */
    public boolean logLocation(Location location) {
        // A null location logs nothing and returns false.
        if (location == null) {
            return false;
        }

        return this.logCoordinates(location.getLatitude(), location.getLongitude());
    }

    public boolean logCoordinates(double latitude, double longitude) {
        // Example: 48.85 and 2.35 become "48.85,2.35" through double-to-string concatenation.
        final String locationString = latitude + "," + longitude;
        Location l = locationHelper.createLocation(latitude, longitude);

        // Invalid locations are neither logged nor saved.
        if (locationHelper.isLocationValid(l)) {
            // The location is saved only after its log is stored, and the save result is returned,
            // so true needs both steps to succeed.
            if (logWithValue(Type.AUTOMATIC, FALOG_NAME_LOCATION, locationString)) {
                return locationHelper.saveLocation(l);
            }
        }

        return false;
    }

    /**
     * Closes the current session and cancels the end session alarm
     */
    public synchronized void closeSession() {
        // Synchronized with getCurrentSession, so no log can pick up the session while it is being
        // cleared.
        logger.debug("closing session");
        this.cancelEndSessionAlarm();
        // The worker ends its sessions first; clearing currentSession afterwards makes the next
        // log start a new one.
        sessionHandler.closeSessions();
        currentSession = null;
    }

    public void setInBackground(boolean inBackground) {
        // Repeated calls with the same state are ignored, so each transition is logged once.
        if (this.inBackground == inBackground) {
            return;
        }
        this.inBackground = inBackground;

        // The false branch logs entering the foreground, clearing saved background state and
        // cancelling the end alarm; the true branch logs entering the background.
        if (!inBackground) {
            Configuration.onEnterForeground();
            this.backgroundSessionId = null;
            this.backgroundAtMillis = null;
            this.savePreferences();
            this.cancelEndSessionAlarm();
            // With a live session campaigns are reloaded; otherwise Configuration is told the
            // foreground began without a session.
            if (currentSession != null) {
                sessionService.requestLoadCampaigns(true);
            } else {
                Configuration.onForegroundWithoutSession();
            }
            // Logged last; if no session exists, getCurrentSession starts one to hold this event.
            logWithCurrentDate(Type.AUTOMATIC, FALOG_NAME_EVENT_ENTER_FOREGROUND);
        } else {
            // Also logs the enterBackground event when no session is running
            logWithCurrentDate(Type.AUTOMATIC, FALOG_NAME_EVENT_ENTER_BACKGROUND);
            // Read after the background log, which starts a session if none exists, so the saved
            // id names the session holding that log.
            this.backgroundAtMillis = TimeUtils.currentTimeMillis();
            this.backgroundSessionId = (currentSession != null ? currentSession.getSessionLocalId()
                    : null);
            this.savePreferences();
            // The alarm fires sessionTimeout seconds later through the broadcast intent; returning
            // to the foreground cancels it.
            this.scheduleEndSessionAlarm(this.sessionTimeout);
        }
    }

    public synchronized void changeUserId(String userId) {
        final String old = this.userId;
        // Empty strings count as no user.
        final String newId = TextUtils.isEmpty(userId) ? null : userId;

        // Plain assignment keeps the session when setting an id from none, clearing it, repeating
        // it, or when no session is live. Example: null to "a" just assigns, while "a" to "b" with
        // a live session closes it and posts the switch.
        if (old == null || newId == null || newId.equals(old) || currentSession == null) {
            this.userId = newId;
            return;
        }

        closeSession();

        Runnable runnable = new SetUserIdRunnable(this, newId);

        sessionHandler.post(runnable);
    }

    /**
     * Schedule an end session alarm after 'delay' seconds
     */
    private void scheduleEndSessionAlarm(int delay) {
        logger.debug("Set an end session alarm with a delay of " + delay + "s");

        AlarmManager am = (AlarmManager) this.context.getSystemService(Context.ALARM_SERVICE);

        PendingIntent pi = this.getEndSessionIntent();
        // Example: a delay of 30 puts the due time 30,000 ms after now.
        long dueTime = TimeUtils.currentTimeMillis() + delay * 1000;
        if (am != null) {
            // RTC_WAKEUP uses wall-clock time and wakes the device when the alarm is due.
            am.set(AlarmManager.RTC_WAKEUP, dueTime, pi);
        }
    }

    /**
     * Logs that the given campaign has been received
     */
    public void logCampaignReceived(Campaign campaign) {
        // A null campaign logs nothing.
        if (campaign == null) {
            return;
        }
        logWithValue(Type.AUTOMATIC, FALOG_NAME_CAMPAIGN_RECEIVED, campaign.getIdentifier());
    }

    /**
     * A campaign just received from the server and ready to be shown.
     */
    public void enqueueCampaign(Campaign campaign) {
        // Passed straight to the worker; nothing is logged here.
        sessionHandler.enqueueCampaign(campaign);
    }

    public void logDataEvent(Map data) {
        // A null map logs nothing; otherwise it is wrapped with the JSONObject(Map) constructor.
        if (data == null) {
            return;
        }

        logWithJson(Type.AUTOMATIC, FALOG_NAME_DATA_EVENT_ZIPSLIP, new JSONObject(data));
    }

    public void logCrash(JSONObject data) {
        // Logged as SYSTEM rather than AUTOMATIC, with no null check on the JSON data.
        logWithJson(Type.SYSTEM, FALOG_NAME_CRASH, data);
    }

    public boolean logErrorWithValue(String key, String value) {
        // ERROR counterpart of logWithValue; returns whether the log was stored.
        return this.logWithValue(Type.ERROR, key, value);
    }

    public boolean logErrorWithMap(String key, Map values) {
        return this.logWithMap(Type.ERROR, key, values);
    }
}
