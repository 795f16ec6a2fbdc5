/*
 * Persists an Android SDK's local state in SQLite: tracking sessions and their queued logs,
 * campaigns with their trigger configuration, user attributes, push and inbox messages, GDPR
 * requests and a data wallet policy row. Every public method is synchronized on the instance and
 * reaches the database through getDatabase. Each private helper is called only from inside those
 * methods, so the same lock covers it. A campaign's trigger configuration is stored as a tree
 * across triggers_confs, triggers, event_conf, unless_event, events and geofencing_areas:
 * insertCampaign writes it top down, getTriggerConf rebuilds it, and deleteCampaignData removes
 * it. Rows become objects through CursorMapper or through the model classes' own cursor
 * constructors.
 */
package com.dorbevex.android.internal.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;

import com.norlenor.datawallet.Policy;
import com.dorbevex.android.MessageHandler;
import com.dorbevex.android.internal.GDPR;
import com.dorbevex.android.internal.attribute.Action;
import com.dorbevex.android.internal.attribute.Attribute;
import com.dorbevex.android.internal.inbox.InboxMessage;
import com.dorbevex.android.internal.inbox.MessageFilter;
import com.dorbevex.android.internal.logger.Log;
import com.dorbevex.android.internal.logger.Session;
import com.dorbevex.android.internal.network.JsonHelper;
import com.dorbevex.android.internal.object.campaigns.Campaign;
import com.dorbevex.android.internal.object.campaigns.InAppTemplateCampaign;
import com.dorbevex.android.internal.object.campaigns.trigger.Event;
import com.dorbevex.android.internal.object.campaigns.trigger.EventConf;
import com.dorbevex.android.internal.object.campaigns.trigger.GeoFence;
import com.dorbevex.android.internal.object.campaigns.trigger.Trigger;
import com.dorbevex.android.internal.object.campaigns.trigger.TriggerConf;
import com.dorbevex.android.internal.object.campaigns.trigger.EventGroup;
import com.dorbevex.android.internal.support.DebugLogger;
import com.dorbevex.android.internal.support.TimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public class LocalDatabase {
    /**
     * Shared by all instances. It logs exceptions that are caught and not rethrown in
     * insertCampaign, insertTriggerConf, getPolicy and saveAttribute, as well as ordinary progress
     * messages.
     */
    private static final DebugLogger logger = new DebugLogger(LocalDatabase.class);
    /**
     * Passed to CursorMapper.toCampaign each time a campaign row is mapped, so every Campaign
     * built here receives this handler.
     */
    private final MessageHandler messageHandler;
    /**
     * Source of the SQLiteDatabase returned by getDatabase; every read and write in this class
     * goes through it.
     */
    private final DatabaseHelper databaseHelper;
    /**
     * Converts the row the cursor is currently on into trigger configurations, triggers,
     * geofences, events, inbox messages and campaigns, so callers position the cursor before
     * calling it.
     */
    private final CursorMapper mapper;

    /**
     * Builds the helper and mapper once; this constructor's body makes no database call itself,
     * the first one happens at the first getDatabase call.
     */
    public LocalDatabase(Context context, MessageHandler messageHandler) {
        databaseHelper = new DatabaseHelper(context);
        mapper = new CursorMapper();

        this.messageHandler = messageHandler;
    }

    /**
     * Inserts a data_wallet row with version, the policy JSON text and isRead stored as 1 or 0.
     * The update and read methods below act on the whole table or its first row, and this is the
     * method that creates a row for them; the row id returned by insert is ignored.
     */
    public synchronized void insertDataWallet(String version,String datawallet, boolean isRead){
        ContentValues values = new ContentValues();
        values.put("version", version);
        values.put("policy", datawallet);
        values.put("isRead", isRead ? 1 : 0);
        getDatabase().insert(
                "data_wallet",
                null,
                values
        );
    }

    /**
     * Overwrites version, policy and isRead on every data_wallet row, since no where clause is
     * given. Returns true only when exactly one row changed: with an empty table nothing is
     * updated and the result is false, and more than one row would also give false.
     */
    public synchronized boolean updateDataWallet(String version, String policy,boolean isRead) {
        ContentValues values = new ContentValues();
        values.put("version", version);
        values.put("policy", policy);
        values.put("isRead", isRead ? 1 : 0);
        return getDatabase().update(
                "data_wallet",
                values,
                null,
                null
        ) == 1;
    }

    /**
     * Looks up a session by its local id and builds it from the first matching row; returns null
     * when no row matches or the cursor is null. The finally block closes the cursor even on the
     * early return from inside try.
     */
    public synchronized Session getSession(long sessionLocalId) {
        String[] selectionArgs = new String[]{String.valueOf(sessionLocalId)};
        Cursor cursor = getDatabase().query(
                "sessions",
                null,
                "session_local_id=?",
                selectionArgs,
                null,
                null,
                null
        );
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    return new Session(cursor);
                }
            } finally {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Also returned to outside callers; statements they run on the returned database are not
     * covered by this object's lock.
     */
    public synchronized SQLiteDatabase getDatabase() {
        return databaseHelper.getWritableDatabase();
    }

    /**
     * Reads every gdpr row into a GDPR object and returns an empty list for an empty table. The
     * stored type string is compared with ACCESS_DATA's toString, the form insertGdpr writes, and
     * any other stored value maps to DELETE_DATA.
     */
    public synchronized List getGdprs() {
        List<GDPR> campaigns = new ArrayList<>();
        Cursor cursor = getDatabase().query(
                "gdpr",
                null,
                null,
                null,
                null,
                null,
                null
        );
        if (cursor != null) {
            try {
                while (cursor.moveToNext()){
                    // Columns are looked up by name on each row; note the constructor below takes
                    // identifier, date, token, type in that order, not the read order.
                    String gdprToken = cursor.getString(cursor.getColumnIndex("token"));
                    String gdprType  = cursor.getString(cursor.getColumnIndex("type"));
                    String gdprDate  = cursor.getString(cursor.getColumnIndex("date"));
                    String gdprId    = cursor.getString(cursor.getColumnIndex("identifier"));
                    campaigns.add(new GDPR(
                            gdprId,
                            gdprDate,
                            gdprToken,
                            gdprType.equals(GDPR.TYPE.ACCESS_DATA.toString()) ? GDPR.TYPE.ACCESS_DATA : GDPR.TYPE.DELETE_DATA
                    ));

                }
            } finally {
                cursor.close();
            }
        }
        return campaigns;
    }

    /**
     * Parses the policy column of the first data_wallet row as JSON and converts it with
     * Policy.fromJson. Returns null when the table is empty or the text is not valid JSON; the
     * JSONException is only logged at debug level.
     */
    public synchronized Policy getPolicy(){
        Policy policy = null;
        String[] columns = {
                "policy"
        };
        Cursor cursor = getDatabase().query(
                "data_wallet",
                columns ,
                null,
                null,
                null,
                null,
                null
        );
        if (cursor != null){
            try
            {
                if (cursor.moveToFirst()){
                    // The cursor holds only the requested column, so the index is resolved against
                    // that one-column projection.
                    int index = cursor.getColumnIndex(columns[0]);
                    String data = cursor.getString(index);
                    JSONObject firstObject = new JSONObject(new JSONTokener(data));
                    policy = Policy.fromJson(firstObject);
                }
            }
            catch (JSONException e)
            {
                logger.debug(e.toString());
            }
            finally {
                cursor.close();
            }

        }

        return policy;
    }

    /**
     * Returns the version column of the first data_wallet row, or null when the table is empty or
     * the column lookup gives -1.
     */
    public synchronized String getDataWalletVersion() {
        String version = null;
        String[] columns = {
                "version"
        };
        Cursor cursor = getDatabase().query(
                "data_wallet",
                columns ,
                null,
                null,
                null,
                null,
                null
        );
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    int index = cursor.getColumnIndex(columns[0]);
                    if (index != -1) {
                        version = cursor.getString(index);
                    }
                }
            } finally {
                cursor.close();
            }
        }

        return version;
    }

    /**
     * Returns true only when the first data_wallet row stores exactly 1 in isRead; an empty table,
     * a missing column or any other value gives false. This matches the 1/0 encoding written by
     * insertDataWallet, updateDataWallet and setDataWalletRead.
     */
    public synchronized boolean isDataWalletRead() {
        String[] columns = {
                "isRead"
        };
        boolean isRead = false;
        Cursor cursor = getDatabase().query(
                "data_wallet",
                columns ,
                null,
                null,
                null,
                null,
                null
        );
        if (cursor != null){
            try
            {
                if (cursor.moveToFirst()){
                    int index = cursor.getColumnIndex(columns[0]);
                    if(index !=-1 && cursor.getInt(index) == 1){
                        isRead = true;
                    }
                }
            }
            finally {
                cursor.close();
            }

        }

        return isRead;
    }

    /**
     * Returns the matching session rows newest first by _id, each built through readSessions; a
     * null cursor leaves the empty list.
     */
    public synchronized List getSessionsWithId() {
        List<Session> sessions = new ArrayList<>();
        Cursor cursor = getDatabase().query(
                "sessions",
                null,
                "session_id IS NOT NULL OR session_id = ''",
                null,
                null,
                null,
                "_id DESC"
        );
        if (cursor != null) {
            try {
                sessions = readSessions(cursor);
            } finally {
                cursor.close();
            }
        }

        return sessions;
    }

    /**
     * Returns sessions whose session_id is NULL or empty, the state before setSessionId stores
     * one, newest first. The empty selectionArgs array fits the selection, which has no
     * placeholders.
     */
    public synchronized List getSessionsWithoutId() {
        List<Session> sessions = new ArrayList<>();
        String[] selectionArgs = new String[]{};
        Cursor cursor = getDatabase().query(
                "sessions",
                null,
                "(session_id IS NULL OR session_id = '' )",
                selectionArgs,
                null,
                null,
                "_id DESC"
        );
        if (cursor != null) {
            try {
                sessions = readSessions(cursor);
            } finally {
                cursor.close();
            }
        }
        return sessions;
    }

    /**
     * Selects unviewed campaigns of type "faiatemplate" whose end_date is at or after the current
     * time in milliseconds; start_date is not checked here. The mapped rows are then passed
     * through InAppTemplateCampaign.filterTemplates, and no trigger configuration is loaded for
     * them.
     */
    public synchronized List getInAppTemplateCampaigns() {
        List campaigns = new ArrayList<>();
        String[] selectionArgs = new String[]{"faiatemplate",Long.toString(new Date().getTime())};
        Cursor cursor = getDatabase().query(
                "campaigns",
                CampaignColumns.columns,
                "type  =  ? AND end_date >= ? AND viewed = 0",
                selectionArgs,
                null,
                null,
                "_id DESC"
        );
        if (cursor != null) {
            try {
                campaigns = InAppTemplateCampaign.filterTemplates(readCampaigns(cursor));
            } finally {
                cursor.close();
            }
        }

        return campaigns;
    }

    /**
     * Sets closed to 1 on the session with this local id and returns how many rows changed, 0 for
     * an unknown id. deleteSession removes only session rows that were closed this way.
     */
    public synchronized int closeSession(long sessionLocalId) {
        ContentValues values = new ContentValues();
        values.put("closed", 1);
        String[] selectionArgs = new String[]{
                String.valueOf(sessionLocalId)
        };
        return getDatabase().update(
                "sessions",
                values,
                "session_local_id=?",
                selectionArgs
        );
    }

    /**
     * Maps every remaining row with mapper.toGeoFence; the caller owns and closes the cursor.
     */
    private List readGeofencingAreas(Cursor cursor) {
        ArrayList<GeoFence> areas = new ArrayList<>();
        while (cursor.moveToNext()) {
            GeoFence area = mapper.toGeoFence(cursor);
            areas.add(area);
        }
        return areas;
    }

    /**
     * Like updateDataWallet but leaves isRead untouched, so a new version keeps the current read
     * flag. It follows the same rule: true only when exactly one row changed.
     */
    public synchronized boolean updateDataWalletVersion(String version,String policy) {
        ContentValues values = new ContentValues();
        values.put("version", version);
        values.put("policy", policy);

        return getDatabase().update(
                "data_wallet",
                values,
                null,
                null
        ) == 1;
    }

    /**
     * Deletes gdpr rows by token, not by identifier, and returns true when at least one row was
     * removed; several rows sharing one token would all go.
     */
    public synchronized boolean deleteGdpr(GDPR gdpr) {
        String[] selectionArgs = new String[]{
                String.valueOf(gdpr.getToken())
        };
        return getDatabase().delete(
                "gdpr",
                "token=?",
                selectionArgs
        ) != 0;
    }

    /**
     * Stores a session's server id and stamps id_date with the current time in milliseconds. A
     * null session or a null session id leaves the database unchanged; the update matches on
     * session_local_id and its row count is not returned.
     */
    public synchronized void setSessionId(Session session) {
        if (session == null) {
            return;
        }

        String sessionId = session.getSessionId();
        if (sessionId == null) {
            logger.debug("Cannot set the session id to the following Session : " + session.toString());
            return;
        }

        ContentValues values = new ContentValues();
        values.put("session_id", sessionId);
        values.put("id_date", new Date().getTime());

        String[] selectionArgs = new String[]{String.valueOf(session.getSessionLocalId())};
        getDatabase().update(
                "sessions",
                values,
                "session_local_id=?",
                selectionArgs
        );


    }

    /**
     * Flags one log as sent by its database _id, so getLogs, which selects log_sent = 0, stops
     * returning it.
     */
    public synchronized void markLogSent(Log log) {
        ContentValues values = new ContentValues();
        values.put("log_sent", 1);
        String[] selectionArgs = new String[]{String.valueOf(log.getDatabaseId())};
        getDatabase().update(
                "logs",
                values,
                "_id=?",
                selectionArgs
        );
    }

    /**
     * Returns the name of the first events row whose detail_string equals the argument, or null
     * when none matches. Normal and unless events share that table, and this query does not filter
     * on is_unless_event.
     */
    public synchronized String getEventName(String detailString) {
        String eventName = null;
        String[] selectionArgs = new String[]{detailString};
        Cursor cursor = getDatabase().query(
                "events",
                EventConfColumns.columns,
                "detail_string =  ? ",
                selectionArgs,
                null,
                null,
                null,
                "1"
        );
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    eventName = cursor.getString(cursor.getColumnIndex("name"));
                }
            } finally {
                cursor.close();
            }
        }

        return eventName;
    }

    /**
     * Removes the row only if it has this local id and is closed; an open session survives the
     * call.
     */
    private void deleteClosedSession(long sessionLocalId) {
        String[] selectionArgs = new String[]{String.valueOf(sessionLocalId)};
        getDatabase().delete(
                "sessions",
                "session_local_id=? AND closed=1",
                selectionArgs
        );
    }

    /**
     * Sets isRead on every data_wallet row; unlike the update methods it reports nothing back.
     */
    public synchronized void setDataWalletRead(boolean isRead) {
        ContentValues values = new ContentValues();
        values.put("isRead", isRead ? 1 : 0);

        getDatabase().update(
                "data_wallet",
                values,
                null,
                null
        );
    }

    /**
     * Maps each row with mapper.toTrigger; loadTriggers attaches each trigger's event confs
     * afterwards.
     */
    private List readTriggers(Cursor cursor) {
        ArrayList<Trigger> triggers = new ArrayList<>();
        while (cursor.moveToNext()) {
            Trigger trigger = mapper.toTrigger(cursor);
            triggers.add(trigger);
        }
        return triggers;
    }

    /**
     * Fills countryCode on every session that has none yet and leaves sessions that already have
     * one unchanged. Returns true when at least one row was updated, so a repeat call with no new
     * sessions returns false.
     */
    public synchronized boolean setSessionCountryCode(String countryCode) {
        ContentValues values = new ContentValues();
        values.put("countryCode", countryCode);
        int update = getDatabase().update(
                "sessions",
                values,
                "countryCode IS NULL",
                null
        );

        return update != 0;
    }

    /**
     * Returns unsent logs (log_sent = 0) of one session, oldest first by _id. A maxNumber of 0 or
     * less reads no row and returns an empty list.
     */
    public synchronized List getLogs(long sessionLocalId, int maxNumber) {
        ArrayList<Log> logs = new ArrayList<>();
        String[] selectionArgs = new String[]{Integer.toString(0), String.valueOf(sessionLocalId)};
        Cursor cursor = getDatabase().query(
                "logs",
                null,
                "log_sent=? AND session_local_id=?",
                selectionArgs,
                null,
                null,
                "_id ASC"
        );
        if (cursor != null) {
            try {
                int i = 0;
                // The loop admits at most maxNumber rows: with maxNumber = 2 it reads rows while
                // i is 0 and 1, so two logs are returned. i is tested before the cursor is
                // advanced, so no extra row is stepped over.
                while (i < maxNumber && cursor.moveToNext()) {
                    logs.add(Log.fromCursor(cursor));
                    i++;
                }
            } finally {
                cursor.close();
            }
        }

        return logs;
    }

    /**
     * Writes a GDPR request with its type as the enum's toString, the form getGdprs reads back;
     * returns false when insert reports -1.
     */
    public synchronized boolean insertGdpr(GDPR gdpr) {

        ContentValues values = new ContentValues();
        values.put("token", gdpr.getToken());
        values.put("type", gdpr.getType().toString());
        values.put("date", gdpr.getDate());
        values.put("identifier", gdpr.getIdentifier());

        return getDatabase().insert(
                "gdpr",
                null,
                values
        ) != -1;
    }

    /**
     * Deletes every trigger-related row tagged with the campaign identifier from the six tables,
     * without walking the tree through row ids. Returns true if any table lost a row;
     * deleteCampaign ignores this value.
     */
    private boolean deleteCampaignData(Campaign campaign) {
        String campaignId = String.valueOf(campaign.getIdentifier());
        String[] selectionArgs = new String[]{campaignId};

        int count = getDatabase().delete(
                "triggers_confs",
                "campaign_identifier=?",
                selectionArgs
        );
        count += getDatabase().delete(
                "unless_event",
                "campaign_identifier=?",
                selectionArgs
        );
        count += getDatabase().delete(
                "triggers",
                "campaign_identifier=?",
                selectionArgs
        );
        count += getDatabase().delete(
                "event_conf",
                "campaign_identifier=?",
                selectionArgs
        );
        count += getDatabase().delete(
                "events",
                "campaign_identifier=?",
                selectionArgs
        );
        count += getDatabase().delete(
                "geofencing_areas",
                "campaign_identifier=?",
                selectionArgs
        );
        return count != 0;
    }

    /**
     * Zeroes count on every event_conf row and unless_event_triggered on every events row of the
     * campaign, so a repeating campaign starts counting its events from zero again. Only
     * markCampaignViewed's reset branch calls it.
     */
    private void resetCampaignCounters(Campaign campaign) {
        String campaignId = String.valueOf(campaign.getIdentifier());
        String[] selectionArgs = new String[]{campaignId};

        ContentValues values = new ContentValues();
        values.put("count", 0);
        getDatabase().update(
                "event_conf",
                values,
                "campaign_identifier=?",
                selectionArgs
        );

        values = new ContentValues();
        values.put("unless_event_triggered", 0);
        getDatabase().update(
                "events",
                values,
                "campaign_identifier=?",
                selectionArgs
        );
    }

    /**
     * Builds one Session per row with Session's cursor constructor; both session list queries use
     * it.
     */
    private List readSessions(Cursor cursor) {
        List<Session> sessions = new ArrayList<>();
        while (cursor.moveToNext()) {
            sessions.add(new Session(cursor));
        }
        return sessions;
    }

    /**
     * Returns at most 450 attribute rows, oldest first by attribute_added_time, so older stored
     * attributes come before newer ones. The limit goes in as a string, as the query method takes
     * it. Each column is read by name into a new Attribute.
     */
    public synchronized List getAttributes() {
        List<Attribute> attributes = new ArrayList<>();
        Cursor cursor = getDatabase().query(
                "user_attribute",
                CustomerAttributeColumns.columns,
                null,
                null,
                null,
                null,
                "attribute_added_time ASC",
                String.valueOf(450)
        );
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    Attribute attribute = new Attribute();
                    attribute.setId(cursor.getString(cursor.getColumnIndex("customer_id")));
                    attribute.setIdType(cursor.getString(cursor.getColumnIndex("customer_id_type")));
                    attribute.setKey(cursor.getString(cursor.getColumnIndex("attribute_key")));
                    attribute.setValue(cursor.getString(cursor.getColumnIndex("attribute_value")));
                    attribute.setAction(cursor.getString(cursor.getColumnIndex("action_type")));
                    // attribute_type holds the enum name written by saveAttribute, which
                    // setTypeFromName reads back.
                    attribute.setTypeFromName(cursor.getString(cursor.getColumnIndex("attribute_type")));
                    attribute.setTimestamp(cursor.getLong(cursor.getColumnIndex("attribute_added_time")));
                    attributes.add(attribute);
                }
            } finally {
                cursor.close();
            }
        }

        return attributes;
    }

    /**
     * Deletes all logs of a local session, sent or not.
     */
    private void deleteLogs(long sessionLocalId) {
        String[] selectionArgs = new String[]{String.valueOf(sessionLocalId)};
        getDatabase().delete(
                "logs",
                "session_local_id=?",
                selectionArgs
        );
    }

    /**
     * Delegates to Session.save with this database, so the result depends entirely on that method.
     * Java monitors are reentrant, so save can call this class's synchronized methods on the same
     * thread without blocking.
     */
    public synchronized boolean persistSession(Session session) {
        return session.save(this);
    }

    /**
     * Loads the first triggers_confs row for the campaign identifier and, if it maps, attaches its
     * triggers, geofencing areas and unless event group, each queried by triggerConf.getId().
     * These children are found only when that id equals the row id insertTriggerConf stored as
     * their trigger_conf_identifier. Returns null and logs at debug level when no row exists.
     */
    private TriggerConf getTriggerConf(Campaign campaign) {
        String[] selectionArgs = new String[]{campaign.getIdentifier()};
        String campaignIdentifier = "campaign_identifier = ?";
        TriggerConf triggerConf = null;
        Cursor cursor = getDatabase().query(
                "triggers_confs",
                CampaignTriggerColumns.columns,
                campaignIdentifier,
                selectionArgs,
                null,
                null,
                null,
                "1"
        );
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    triggerConf = mapper.toTriggerConf(cursor);
                    if (triggerConf != null) {
                        triggerConf.setTriggers(loadTriggers(campaign, triggerConf));
                        triggerConf.setGeofencingAreas(loadGeofencingAreas(triggerConf));
                        triggerConf.setUnlessEvents(loadUnlessEvent(triggerConf));
                    }
                } else {
                    logger.debug("Cannot retrieve trigger conf for campaign : " + campaign.getIdentifier());
                }
            } finally {
                cursor.close();
            }
        }

        return triggerConf;
    }

    /**
     * Returns every log of the session, sent or not, oldest first, with no size cap, unlike
     * getLogs.
     */
    public synchronized List getLogsForSession(long sessionLocalId) {
        ArrayList<Log> logs = new ArrayList<>();
        String[] selectionArgs = new String[]{String.valueOf(sessionLocalId)};
        Cursor cursor = getDatabase().query(
                "logs",
                null,
                "session_local_id=?",
                selectionArgs,
                null,
                null,
                "_id ASC"
        );
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    logs.add(Log.fromCursor(cursor));
                }
            } finally {
                cursor.close();
            }
        }

        return logs;
    }

    /**
     * Deletes the session row only if it was closed, but deletes its logs either way, so calling
     * this on an open session keeps the session and drops its logs.
     */
    public synchronized void deleteSession(Session session) {
        long localId = session.getSessionLocalId();
        deleteClosedSession(localId);
        deleteLogs(localId);
    }

    /**
     * Inserts the campaign row with viewed, triggered and canceled false, then its trigger
     * configuration, then for campaigns without a trigger a follow message passed to filter.
     * CONFLICT_ROLLBACK aborts the insert on a constraint clash; any SQLiteException is logged and
     * identifier stays -1, so no child rows or message are written and -1 is returned. Otherwise
     * the new campaigns row id is returned.
     */
    public synchronized long insertCampaign(Campaign campaign, MessageFilter filter) {
        ContentValues values = new ContentValues();
        values.put("identifier", campaign.getIdentifier());
        values.put("name", campaign.getName());
        values.put("has_trigger", campaign.hasTrigger());
        values.put("start_date", campaign.getStartDate().getTime());
        values.put("end_date", campaign.getEndDate().getTime());
        values.put("type", campaign.getType().getKey());
        values.put("content", campaign.getContent());
        // ContentValues stores booleans as 1 or 0; viewed = 0 is what getActiveCampaigns and
        // getInAppTemplateCampaigns select on.
        values.put("viewed", false);
        values.put("triggered", false);
        values.put("canceled", false);
        values.put("in_app_delay", campaign.getDelay());

        long identifier = -1;
        try {
            identifier = getDatabase().insertWithOnConflict(
                    "campaigns",
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_ROLLBACK
            );
        } catch (SQLiteException e) {
            logger.debug(e.getLocalizedMessage());
        }

        if (identifier != -1) {
            if (campaign.getTriggerConfig() != null) {
                // The child rows get the campaign's string identifier as campaign_identifier, not
                // the campaigns row id just returned.
                insertTriggerConf(getDatabase(), campaign.getTriggerConfig(), campaign.getIdentifier());
            }

            // Campaigns without a trigger are also registered as in-app inbox messages
            if(!campaign.hasTrigger()){
                InboxMessage message = campaign.createFollowMessage();
                message.setMessageId(campaign.getIdentifier());
                message.setInApp(true);

                filter.filter(message);
            }
        }

        return identifier;
    }

    /**
     * Stores a log only when hasValidDetails is true; otherwise returns false without touching the
     * database. The type is stored as its enum ordinal, so reordering that enum would change what
     * stored rows mean. Details are stored as a JSON string. Returns true when insert yields a row
     * id other than -1.
     */
    public synchronized boolean insertLog(Log log) {
        boolean inserted = false;
        if (log.hasValidDetails()) {
            ContentValues values = new ContentValues();
            values.put("log_type", log.getType().ordinal());
            values.put("log_name", log.getName());
            values.put("log_date", log.getDate().getTime());
            values.put("session_local_id", log.getSessionLocalId());
            values.put("log_details", log.getDetails().toJsonString());
            values.put("log_user_id", log.getUserId());
            values.put("log_sent", log.isSent() ? 1 : 0);
            values.put("byte_size", log.getByteSize());
            long id = getDatabase().insert("logs", null, values);
            inserted = id != -1;
            if (inserted) {
                logger.debug(log + " inserted in the queue.");
            }
        }

        return inserted;
    }
    /**
     * Returns all push messages with this type tag, oldest first by added_time, skipping rows the
     * mapper turns into null. String.valueOf turns a null argument into the text "null", so it
     * then matches only rows stored with that text.
     */
    public synchronized List getPushMessagesByType(String type) {
        String[] selectionArgs = new String[]{String.valueOf(type)};
        List<InboxMessage> inboxMessages = new ArrayList<>();
        Cursor cursor = getDatabase().query(
                "fa_push_message",
                PendingItemColumns.columns,
                "type = ? ",
                selectionArgs,
                null,
                null,
                "added_time ASC",
                null
        );
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    InboxMessage inboxMessage = mapper.toInboxMessage(cursor);
                    if (inboxMessage != null) inboxMessages.add(inboxMessage);
                }
            } finally {
                cursor.close();
            }
        }

        return inboxMessages;
    }

    /**
     * Returns the first message with this id, or null when none exists or the mapper returns null.
     */
    public synchronized InboxMessage getPushMessage(String messageid) {
        String[] selectionArgs = new String[]{String.valueOf(messageid)};
        InboxMessage message = null;
        Cursor cursor = getDatabase().query(
                "fa_push_message",
                PendingItemColumns.columns,
                "id = ? ",
                selectionArgs,
                null,
                null,
                null
        );
        if (cursor != null) {
            try {
                if (cursor.moveToNext()) {
                    message = mapper.toInboxMessage(cursor);
                }
            } finally {
                cursor.close();
            }
        }

        return message;
    }

    /**
     * Writes viewed, triggered and canceled from the object to the row with its database _id, not
     * its identifier. Returns the count changed, 0 when no row has that _id.
     */
    public synchronized int updateCampaignFlags(Campaign campaign) {
        ContentValues values = new ContentValues();
        values.put("viewed", campaign.isViewed());
        values.put("triggered", campaign.isTriggered());
        values.put("canceled", campaign.isCanceled());

        String[] selectionArgs = new String[]{String.valueOf(campaign.getDatabaseId())};

        return getDatabase().update(
                "campaigns",
                values,
                "_id=?",
                selectionArgs
        );

    }

    private List readEvents(Cursor cursor) {
        ArrayList<Event> events = new ArrayList<>();
        while (cursor.moveToNext()) {
            Event event = mapper.toEvent(cursor);
            events.add(event);
        }
        return events;
    }

    /**
     * Inserts one triggers_confs row, then uses its new row id as trigger_conf_identifier for each
     * trigger, the unless event group and each geofence. Every child also gets the campaign
     * identifier, so deleteCampaignData can find it. If the insert yields -1 or throws, the
     * exception is logged and nothing below it is written.
     */
    private void insertTriggerConf(SQLiteDatabase database, TriggerConf triggerConf, String campaignIdentifier) {
        ContentValues values = new ContentValues();
        values.put("campaign_identifier", campaignIdentifier);
        if (triggerConf.getLogic() != null) {
            values.put("boolean_logic", triggerConf.getLogic().getRepresentation());
        }
        values.put("every_time", triggerConf.isEveryTime());
        long identifier = -1;
        try {
            identifier = getDatabase().insertWithOnConflict(
                    "triggers_confs",
                    null,
                    values,
                    SQLiteDatabase.CONFLICT_ROLLBACK
            );
        } catch (SQLiteException e) {
            logger.debug(e.toString());
        }
        if (identifier != -1) {
            List<Trigger> triggers = triggerConf.getTriggers();
            if (triggers != null) {
                for (Trigger trigger : triggers) {
                    insertTrigger(database, trigger, identifier, campaignIdentifier);
                }
            }
            EventGroup unlessEvent = triggerConf.getUnlessEvents();
            if (unlessEvent != null) {
                insertUnlessEvent(database, unlessEvent, identifier, campaignIdentifier);
            }

            List<GeoFence> geofences = triggerConf.getGeofencingAreas();
            if (geofences != null) {
                for (GeoFence area : geofences) {
                    insertGeofencingArea(database, area, identifier, campaignIdentifier);
                }
            }
        }
    }

    /**
     * A triggerable campaign is put back to not viewed and not triggered and has its event
     * counters zeroed, so it can fire again; that branch always returns false, whatever the update
     * did. Any other campaign is marked viewed, and true is returned only when the row update
     * changed something. Both branches set the flags on the Campaign object before writing, so the
     * object holds the new flags even when the update fails.
     */
    public synchronized boolean markCampaignViewed(Campaign campaign) {
        boolean flagResetting = campaign.isTriggerable();
        if (flagResetting) {
            campaign.setViewed(false);
            campaign.setTriggered(false);
            if (updateCampaignFlags(campaign) == 0) {
                logger.error("Every time Campaign " + campaign.getIdentifier() + " cannot be reset");
            }
            logger.debug("Every time Campaign " + campaign.getIdentifier() + " reset");
            resetCampaignCounters(campaign);
        } else {
            campaign.setViewed(true);
            int result = updateCampaignFlags(campaign);
            if (result == 0) {
                logger.error("Campaign " + campaign.getIdentifier() + " cannot be marked as viewed");
                return false;
            } else {
                logger.debug("Campaign " + campaign.getIdentifier() + " mark as viewed");
                return true;
            }
        }

        return false;
    }

    /**
     * Loads the first unless_event row of the configuration with its events, or returns null when
     * there is none. The events are the rows with is_unless_event = 1 stored under this group's
     * id.
     */
    private EventGroup loadUnlessEvent(TriggerConf triggerConf) {
        EventGroup unlessEvent = null;
        String[] selectionArgs = new String[]{String.valueOf(triggerConf.getId())};
        Cursor cursor2 = getDatabase().query(
                "unless_event",
                TriggerBooleanColumns.columns,
                "trigger_conf_identifier = ?",
                selectionArgs,
                null,
                null,
                null
        );
        if (cursor2 != null) {
            try {
                if (cursor2.moveToFirst()) {
                    unlessEvent = mapper.toUnlessEvent(cursor2);
                    // loadUnlessEvents queries by the mapped group's getId, which must be the
                    // unless_event row id its events were stored under.
                    unlessEvent.setEvents(loadUnlessEvents(unlessEvent));
                }
            } finally {
                cursor2.close();
            }
        }

        return unlessEvent;
    }

    /**
     * Inserts one triggers row under the configuration row id, then each of its event confs under
     * the new triggers row id. A failed insert (-1) adds nothing below it.
     */
    private void insertTrigger(SQLiteDatabase database, Trigger trigger, long identifier, String campaignIdentifier) {
        ContentValues values = new ContentValues();
        values.put("trigger_conf_identifier", identifier);
        values.put("campaign_identifier", campaignIdentifier);
        if (trigger.getLogic() != null) {
            values.put("boolean_logic", trigger.getLogic().getRepresentation());
        }

        long id = getDatabase().insert(
                "triggers",
                null,
                values
        );
        if (id != -1) {
            List<EventConf> confs = trigger.getEvents();
            if (confs != null) {
                for (EventConf conf : confs) {
                    insertEventConf(database, conf, id, campaignIdentifier);
                }
            }
        }
    }

    /**
     * Maps rows with mapper.toEventConf; loadEventConfs attaches each conf's event afterwards.
     */
    private List readEventConfs(Cursor cursor) {
        ArrayList<EventConf> confs = new ArrayList<>();
        while (cursor.moveToNext()) {
            EventConf conf = mapper.toEventConf(cursor);
            confs.add(conf);
        }
        return confs;
    }

    /**
     * Reads every campaign row into a map keyed by identifier and loads trigger configuration for
     * each, whether or not it has a trigger; campaigns without one get null and a debug message
     * from getTriggerConf. When two rows share an identifier, the later row replaces the earlier
     * one and a debug message is logged. Rows the mapper cannot map are skipped.
     */
    public synchronized Map getCampaignMap() {
        Map<String, Campaign> campaigns = new HashMap<>();
        Cursor cursor = getDatabase().query(
                "campaigns",
                null,
                null,
                null,
                null,
                null,
                null
        );
        if (cursor != null) {
            try {
                while (cursor.moveToNext()) {
                    Campaign campaign = mapper.toCampaign(cursor, this.messageHandler);
                    if (campaign != null) {
                        TriggerConf conf = getTriggerConf(campaign);
                        campaign.setTriggerConfig(conf);
                        Campaign oldCampaign = campaigns.put(campaign.getIdentifier(), campaign);
                        if (oldCampaign != null) {
                            logger.debug("Found problem with adding a campaign. A previously campaign was added. It will overwrite the campaign");
                        }
                    } else {
                        logger.debug("Error found, could not fetch the campaign from Database.");
                    }
                }
            } finally {
                cursor.close();
            }
        }

        return campaigns;
    }

    /**
     * Inserts the unless_event row under the configuration row id, then each event with the new
     * row id as event_conf_identifier. That column thus holds an unless_event id here and an
     * event_conf id for normal events, and is_unless_event tells them apart when loading.
     */
    private void insertUnlessEvent(SQLiteDatabase database, EventGroup trigger, long identifier, String campaignIdentifier) {
        ContentValues values = new ContentValues();
        values.put("trigger_conf_identifier", identifier);
        values.put("campaign_identifier", campaignIdentifier);
        if (trigger.getLogic() != null) {
            values.put("boolean_logic", trigger.getLogic().getRepresentation());
        }

        long id = getDatabase().insert(
                "unless_event",
                null,
                values
        );
        if (id != -1) {
            List<Event> unlessEvents = trigger.getEvents();
            if (unlessEvents != null) {
                for (Event event : unlessEvents) {
                    insertEvent(database, event, id, campaignIdentifier);
                }
            }
        }
    }

    /**
     * One row per area, linked to the configuration row id; the insert result is not checked.
     */
    private void insertGeofencingArea(SQLiteDatabase database, GeoFence area, long identifier, String campaignIdentifier) {
        ContentValues values = new ContentValues();
        values.put("trigger_conf_identifier", identifier);
        values.put("campaign_identifier", campaignIdentifier);
        values.put("area_id", area.getAreaId());
        values.put("longitude", area.getLongitude());
        values.put("latitude", area.getLatitude());
        values.put("radius", area.getRadius());

        getDatabase().insert(
                "geofencing_areas",
                null,
                values
        );
    }

    /**
     * Removes rows matching key, customer id and action name, the three fields saveAttribute
     * writes into attribute_key, customer_id and action_type. The array order follows the
     * placeholder order.
     */
    private void deleteAttribute(Attribute attribute) {
        String[] selectionArgs = new String[]{
                attribute.getKey(),
                attribute.getId(),
                attribute.getActionName()
        };
        getDatabase().delete(
                "user_attribute",
                "attribute_key = ? and  customer_id = ? and  action_type =  ?   ",
                selectionArgs
        );
    }

    /**
     * Inserts an event_conf with its threshold, current count and operator representation, then
     * its single event under the new row id. A conf without an event, or a failed insert, adds
     * nothing more.
     */
    private void insertEventConf(SQLiteDatabase database, EventConf conf, long identifier, String campaignIdentifier) {
        ContentValues values = new ContentValues();
        values.put("trigger_identifier", identifier);
        values.put("campaign_identifier", campaignIdentifier);
        values.put("identifier", conf.getIdentifier());
        values.put("threshold", conf.getThreshold());
        values.put("count", conf.getCount());
        values.put("operator", conf.getOperator().getRepresentation());

        long id = getDatabase().insert(
                "event_conf",
                null,
                values
        );
        if (id != -1) {
            if (conf.getEvent() != null) {
                insertEvent(database, conf.getEvent(), id, campaignIdentifier);
            }
        }
    }

    /**
     * Writes one events row. is_unless_event is filled from isPersistent and
     * unless_event_triggered from isExclusive. loadEvent selects is_unless_event = 0 and
     * loadUnlessEvents selects 1, so that flag decides which loader returns the event. The type is
     * stored as its enum ordinal.
     */
    private void insertEvent(SQLiteDatabase database, Event event, long identifier, String campaignIdentifier) {
        ContentValues values = new ContentValues();
        values.put("event_conf_identifier", identifier);
        values.put("campaign_identifier", campaignIdentifier);
        values.put("name", event.getName());
        values.put("is_unless_event", event.isPersistent());
        values.put("type", event.getType().ordinal());
        values.put("detail_string", event.getDetail());
        values.put("detail_hash", event.getDetailHash());
        values.put("unless_event_triggered", event.isExclusive());

        getDatabase().insert(
                "events",
                null,
                values
        );
    }

    /**
     * Stores one attribute with the current time. For any operation that is not a set, rows with
     * the same key, customer id and action are deleted first, so the new row takes their place.
     * insertOrThrow turns an insert error into an exception; that and any other Throwable is
     * caught and logged as a warning, so callers never see a failure.
     */
    public synchronized void saveAttribute(Attribute attribute) {
        try {
            logger.debug("Save Attributes  : " + attribute);
            ContentValues values = new ContentValues();
            values.put("customer_id", attribute.getId());
            values.put("customer_id_type", attribute.getIdType());
            if (attribute.getRawValue() == null) {
                // The cast selects ContentValues.put(String, String); a bare null would be
                // ambiguous among the put overloads and would not compile.
                values.put("attribute_value", (String) null);
            } else {
                values.put("attribute_value", String.valueOf(attribute.getRawValue()));
            }
            values.put("attribute_type", attribute.getType().name());
            values.put("attribute_key", attribute.getKey());
            values.put("action_type", attribute.getActionName());
            values.put("attribute_added_time", TimeUtils.currentTimeMillis());
            if (!attribute.isSetOperation()) {
                deleteAttribute(attribute);
            }
            getDatabase().insertOrThrow(
                    "user_attribute",
                    null,
                    values
            );
        } catch (Throwable e) {
            logger.warning("Cannot save duplicate attributes" + attribute);
        }
    }

    /**
     * replaceOrThrow replaces any row that conflicts on a unique constraint and throws on other
     * errors, which reach the caller. tags goes into the type column read by
     * getPushMessagesByType, and state starts at -1 until updatePushMessagesState changes it. The
     * data column is left out when JsonHelper returns null.
     */
    public synchronized void insertPushMessage(InboxMessage message, String tags) {

        ContentValues values = new ContentValues();
        values.put("id", message.getId());
        values.put("type", tags);

        JSONObject json = JsonHelper.messageToJson(message);
        if (json != null) values.put("data", json.toString());
        values.put("added_time", TimeUtils.currentTimeMillis());
        values.put("state", -1);

        getDatabase().replaceOrThrow(
                "fa_push_message",
                null,
                values
        );
    }

    /**
     * Persists an event conf's current count on the row with its _id and returns the rows changed.
     */
    public synchronized int updateEventConfCount(EventConf conf) {
        ContentValues values = new ContentValues();
        values.put("count", conf.getCount());
        String[] selectionArgs = new String[]{String.valueOf(conf.getId())};
        return getDatabase().update(
                "event_conf",
                values,
                "_id=?",
                selectionArgs
        );

    }

    /**
     * Persists an event's unless_event_triggered flag, taken from isExclusive, on the row with its
     * _id; resetCampaignCounters clears this flag for a whole campaign.
     */
    public synchronized int updateEventUnlessTriggered(Event event) {
        ContentValues values = new ContentValues();
        values.put("unless_event_triggered", event.isExclusive());
        String[] selectionArgs = new String[]{String.valueOf(event.getId())};
        return getDatabase().update(
                "events",
                values,
                "_id=?",
                selectionArgs
        );

    }
    /**
     * Runs one update per id with the same values; an empty id list writes nothing, and an unknown
     * id changes no row.
     */
    public synchronized void updatePushMessagesState(int state, String... messageIds) {
        ContentValues values = new ContentValues();
        values.put("state", state);
        for (String messageId : messageIds) {
            String[] selectionArgs = new String[]{String.valueOf(messageId)};
            getDatabase().update(
                    "fa_push_message",  values, "id = ? ", selectionArgs
            );
        }
    }
    /**
     * Deletes one message per id; an empty id list deletes nothing.
     */
    public synchronized void deletePushMessages(String... messageIds) {
        for (String messageId : messageIds) {
            String[] selectionArgs = new String[]{String.valueOf(messageId)};
            getDatabase().delete(
                    "fa_push_message",  "id = ? ", selectionArgs
            );
        }
    }

    /**
     * Fetches the first campaign with this identifier and, after the cursor is closed, attaches
     * its trigger configuration. Returns null and logs at debug level when no row matches.
     */
    public synchronized Campaign getCampaign(String identifier) {
        Campaign campaign = null;
        String[] selectionArgs = new String[]{identifier};
        Cursor cursor = getDatabase().query(
                "campaigns",
                CampaignColumns.columns,
                "identifier = ?",
                selectionArgs,
                null,
                null,
                null,
                "1"
        );
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    campaign = mapper.toCampaign(cursor, this.messageHandler);
                } else {
                    logger.debug("Cannot retrieve campaign : " + identifier);
                }
            } finally {
                cursor.close();
            }
            if (campaign != null) {
                TriggerConf conf = getTriggerConf(campaign);
                campaign.setTriggerConfig(conf);
            }
        }

        return campaign;
    }

    /**
     * Returns campaigns running now (start_date ≤ now ≤ end_date, in milliseconds), not yet
     * viewed, whose has_trigger equals the flag, newest first. For example isTriggered true binds
     * {now, now, "1"}, which matches because insertCampaign stored the boolean as 1. Trigger
     * configuration is loaded only for the triggered list, after the cursor is closed.
     */
    public synchronized List getActiveCampaigns(boolean isTriggered) {
        List<Campaign> campaigns = new ArrayList<>();
        String dateNow = Long.toString(new Date().getTime());
        String[] selectionArgs = new String[]{dateNow, dateNow, isTriggered ? "1" : "0"};

        Cursor cursor = getDatabase().query(
                "campaigns",
                CampaignColumns.columns,
                "start_date <= ? AND end_date >= ? AND viewed = 0 AND has_trigger = ?",
                selectionArgs,
                null,
                null,
                "_id DESC"
        );
        if (cursor != null) {
            try {
                campaigns = readCampaigns(cursor);
            } finally {
                cursor.close();
            }
            if (isTriggered) {
                for (Campaign campaign : campaigns) {
                    TriggerConf conf = getTriggerConf(campaign);
                    campaign.setTriggerConfig(conf);
                }
            }
        }

        return campaigns;
    }

    /**
     * Returns the campaign with this local row id, or null; SQLite treats == as =. Trigger
     * configuration is attached only when hasTrigger is true.
     */
    public synchronized Campaign getCampaignById(long campaignLocalId) {
        Campaign campaign = null;
        String[] selectionArgs = new String[]{Long.toString(campaignLocalId)};
        Cursor cursor = getDatabase().query(
                "campaigns",
                CampaignColumns.columns,
                "_id == ?",
                selectionArgs,
                null,
                null,
                "_id DESC",
                "1"
        );
        if (cursor != null) {
            try {
                if (cursor.moveToFirst()) {
                    campaign = mapper.toCampaign(cursor, this.messageHandler);
                    if (campaign != null && campaign.hasTrigger()) {
                        TriggerConf conf = getTriggerConf(campaign);
                        campaign.setTriggerConfig(conf);
                    }

                }
            } finally {
                cursor.close();
            }
        }
        return campaign;
    }

    /**
     * Maps each row to a Campaign and drops rows the mapper returns null for.
     */
    private List readCampaigns(Cursor cursor) {
        ArrayList<Campaign> campaigns = new ArrayList<>();
        while (cursor.moveToNext()) {
            Campaign campaign = mapper.toCampaign(cursor, this.messageHandler);
            if (campaign != null) {
                campaigns.add(campaign);
            }
        }
        return campaigns;
    }

    /**
     * Loads the triggers of a configuration and, for each, its event confs and their events, so
     * several queries run for every trigger.
     */
    private List loadTriggers(Campaign campaign, TriggerConf triggerConf) {
        List<Trigger> triggers = new ArrayList<>();
        String[] selectionArgs = new String[]{String.valueOf(triggerConf.getId())};
        Cursor cursor2 = getDatabase().query(
                "triggers",
                AppLaunchTriggerColumns.columns,
                "trigger_conf_identifier = ?",
                selectionArgs,
                null,
                null,
                null
        );
        if (cursor2 != null) {
            try {
                triggers = readTriggers(cursor2);
                for (Trigger trigger : triggers) {
                    List<EventConf> eventConfs = loadEventConfs(campaign, trigger);
                    trigger.setEvents(eventConfs);
                }
            } finally {
                cursor2.close();
            }
        }

        return triggers;
    }

    /**
     * Loads the geofencing areas stored under this configuration's id, or an empty list when none
     * are stored.
     */
    private List loadGeofencingAreas(TriggerConf triggerConf) {
        List<GeoFence> areas = new ArrayList<>();
        String[] selectionArgs = new String[]{String.valueOf(triggerConf.getId())};
        Cursor cursor2 = getDatabase().query(
                "geofencing_areas",
                TriggerAreaColumns.columns,
                "trigger_conf_identifier = ?",
                selectionArgs,
                null,
                null,
                null
        );
        if (cursor2 != null) {
            try {
                areas = readGeofencingAreas(cursor2);
            } finally {
                cursor2.close();
            }
        }

        return areas;
    }

    /**
     * Loads one trigger's event confs and gives each its event from loadEvent; the campaign is
     * passed down so each event refers back to it.
     */
    private List loadEventConfs(Campaign campaign, Trigger trigger) {
        List<EventConf> eventConfs = new ArrayList<>();
        String[] selectionArgs = new String[]{String.valueOf(trigger.getId())};
        Cursor cursor2 = getDatabase().query(
                "event_conf",
                TriggerColumns.columns,
                "trigger_identifier = ?",
                selectionArgs,
                null,
                null,
                null
        );
        if (cursor2 != null) {
            try {
                eventConfs = readEventConfs(cursor2);
                for (EventConf conf : eventConfs) {
                    Event event = loadEvent(campaign, conf);
                    conf.setEvent(event);
                }
            } finally {
                cursor2.close();
            }
        }

        return eventConfs;
    }

    /**
     * Returns the first event with is_unless_event = 0 stored under this conf's id and links it to
     * the campaign. Returns null and logs at debug level when there is none.
     */
    private Event loadEvent(Campaign campaign, EventConf eventConf) {
        Event event = null;
        String[] selectionArgs = new String[]{String.valueOf(eventConf.getId()), String.valueOf(0)};
        Cursor cursor2 = getDatabase().query(
                "events",
                EventConfColumns.columns,
                "event_conf_identifier = ? AND is_unless_event = ?",
                selectionArgs,
                null,
                null,
                null,
                "1"
        );
        if (cursor2 != null) {
            try {
                if (cursor2.moveToFirst()) {
                    event = mapper.toEvent(cursor2);
                    event.setCampaign(campaign);
                } else {
                    logger.debug("Cannot retrieve event for event conf : " + eventConf.getId());
                }
            } finally {
                cursor2.close();
            }
        }

        return event;
    }

    /**
     * Returns all events with is_unless_event = 1 stored under the group's id; unlike loadEvent it
     * does not link them to a campaign.
     */
    private List loadUnlessEvents(EventGroup unlessEvent) {
        List<Event> unlessEvents = new ArrayList<>();
        String[] selectionArgs = new String[]{String.valueOf(unlessEvent.getId()), String.valueOf(1)};
        Cursor cursor2 = getDatabase().query(
                "events",
                EventConfColumns.columns,
                "event_conf_identifier = ? AND is_unless_event = ?",
                selectionArgs,
                null,
                null,
                null
        );
        if (cursor2 != null) {
            try {
                unlessEvents = readEvents(cursor2);
            } finally {
                cursor2.close();
            }
        }

        return unlessEvents;
    }

    /**
     * Deletes the campaign row by identifier and, for campaigns with a trigger, all their
     * trigger-related rows. The result says only whether a campaigns row was deleted; child rows
     * are removed even when it is false.
     */
    public synchronized boolean deleteCampaign(Campaign campaign) {
        boolean countUpdated = true;
        String[] selectionArgs = new String[]{String.valueOf(campaign.getIdentifier())};
        if (getDatabase().delete("campaigns",
                "identifier=?",
                selectionArgs) == 0) {
            countUpdated = false;
        }
        if (campaign.hasTrigger()) {
            deleteCampaignData(campaign);
        }
        return countUpdated;
    }

    /**
     * Uses a raw iterator with a cast, so a non-Attribute element throws ClassCastException after
     * the earlier deletes have already run.
     */
    public synchronized void deleteAttributes(List attributes) {
        for (Iterator it = attributes.iterator(); it.hasNext(); ) {
            deleteAttribute((Attribute) it.next());
        }
    }

    /**
     * Empties user_attribute; a null where clause deletes every row.
     */
    public synchronized void clearAttributes() {
        getDatabase().delete(
                "user_attribute",
                null,
                null
        );
    }

    /**
     * Deletes every row of this key and customer id, whatever its action or value.
     */
    public synchronized void deleteAttributesByKey(String key, String id) {
        String[] selectionArgs = new String[]{
                key,
                id
        };
        getDatabase().delete(
                "user_attribute",
                "attribute_key = ? and  customer_id = ?   ",
                selectionArgs
        );
    }

    /**
     * Deletes by key, customer id and action. Rows match only when action.getValue() equals the
     * action name saveAttribute stored in action_type.
     */
    public synchronized void deleteAttributesWithAction(String key, String id, Action action) {
        String[] selectionArgs = new String[]{
                key,
                id,
                action.getValue()
        };
        getDatabase().delete(
                "user_attribute",
                "attribute_key = ? and  customer_id = ? and  action_type =  ?   ",
                selectionArgs
        );
    }

    /**
     * Narrows the previous delete to one value, compared as text, since saveAttribute stores
     * String.valueOf of the raw value. The array order key, id, value, action follows the
     * placeholder order.
     */
    public synchronized void deleteAttributeWithValue(String key, String id, Action action, String value) {
        String[] selectionArgs = new String[]{
                key,
                id,
                value,
                action.getValue()
        };
        getDatabase().delete(
                "user_attribute",
                "attribute_key = ? and  customer_id = ? and  attribute_value = ? and  action_type =  ?   ",
                selectionArgs
        );
    }

}
