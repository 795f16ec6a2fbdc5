/*
 * Holds one analytics session: a local id taken from the creation time, a start date, a derived
 * end date, a closed flag, the attached logs and a snapshot of app, OS, locale, time zone and
 * mobile network values. Instances come from three constructors: a fresh one reading current
 * Configuration values, one reading a database cursor row, and one rebuilt from a Parcel. save
 * inserts a row into the sessions table, and writeToParcel writes fields in exactly the order the
 * Parcel constructor reads them back. getEndDate derives the end from the logs list and caches it
 * in endDate.
 */
package com.dorbevex.android.internal.logger;

import android.content.ContentValues;
import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.norlenor.NorleNor;
import com.dorbevex.android.internal.Configuration;
import com.dorbevex.android.internal.database.LocalDatabase;
import com.dorbevex.android.internal.support.DebugLogger;
import com.dorbevex.android.internal.support.TimeUtils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * This class represents an analytics session.
 */
@SuppressWarnings("rawtypes")
public final class Session implements Parcelable {

    private final DebugLogger logger;
    /**
     * Row id read from the database or a parcel; 0 for a session created in memory.
     */
    private final long databaseId;

    /**
     * Creation time in milliseconds, also used as the start date; LogManager persists it to find
     * the session again in the database.
     */
    private final long sessionLocalId;

    /**
     * Null for new sessions until setSessionId; save does not write it, though the cursor
     * constructor reads it.
     */
    private String sessionId;

    private final Date startDate;

    /**
     * Null until getEndDate computes it or a parcel supplies it; save does not write it.
     */
    private Date endDate;

    private boolean closed;

    /**
     * Raw list of Log objects; null until setLogs or the Parcel constructor fills it, and readers
     * treat null as empty.
     */
    private List logs;

    private final String appVersion;

    /**
     * Copied from LogManager, which measures it in seconds.
     */
    private final int sessionTimeOut;

    private final int buildNumber;

    private final String osVersion;

    private final String languageCode;

    private final String countryCode;

    private final int timeZoneOffset;

    private final String timeZoneName;

    private final String sdkVersion;

    private final int mobileCountryCode;

    private final int mobileNetworkCode;

    /**
     * Constructor called by the logManager to create a new session
     */
    public Session(int sessionTimeOut) {
        this.logger = new DebugLogger(Session.class);
        this.sessionId = null;
        this.closed = false;
        // 0 marks a session that has not been read back from the database.
        this.databaseId = 0;
        // Using one clock value for both the local id and the start date ties them to the same
        // instant.
        this.sessionLocalId = TimeUtils.currentTimeMillis();
        this.startDate = new Date(this.sessionLocalId);
        this.appVersion = Configuration.getAppVersion();
        this.sessionTimeOut = sessionTimeOut;
        this.buildNumber = Configuration.getBuildNumber();
        this.osVersion = Configuration.getOsVersion();
        this.languageCode = Configuration.getLanguageCode();
        this.countryCode = Configuration.getCountryCode();
        this.timeZoneOffset = Configuration.getTimeZoneOffset();
        this.timeZoneName = Configuration.getTimeZoneName();
        this.sdkVersion = NorleNor.getSDKVersion();
        this.mobileCountryCode = Configuration.getMobileCountryCode();
        this.mobileNetworkCode = Configuration.getMobileNetworkCode();
    }

    /**
     * Constructor used to read a session from a database cursor
     */
    public Session(Cursor cursor) {
        // Logs and the end date are not loaded from the cursor; logs stays null until setLogs.
        this.logger = new DebugLogger(Session.class);
        this.databaseId = cursor.getLong(cursor.getColumnIndex("_id"));
        this.sessionLocalId = cursor.getLong(cursor.getColumnIndex("session_local_id"));
        this.sessionId = cursor.getString(cursor.getColumnIndex("session_id"));
        this.startDate = new Date(cursor.getLong(cursor.getColumnIndex("start_date")));
        // Any positive stored value reads as closed.
        this.closed = cursor.getInt(cursor.getColumnIndex("closed")) > 0;
        this.appVersion = cursor.getString(cursor.getColumnIndex("appVersion"));
        this.sessionTimeOut = cursor.getInt(cursor.getColumnIndex("sessionTimeOut"));
        this.buildNumber = cursor.getInt(cursor.getColumnIndex("buildNumber"));
        this.osVersion = cursor.getString(cursor.getColumnIndex("osVersion"));
        this.languageCode = cursor.getString(cursor.getColumnIndex("languageCode"));
        this.countryCode = cursor.getString(cursor.getColumnIndex("countryCode"));
        this.timeZoneOffset = cursor.getInt(cursor.getColumnIndex("timeZoneOffset"));
        this.timeZoneName = cursor.getString(cursor.getColumnIndex("timeZoneName"));
        this.sdkVersion = cursor.getString(cursor.getColumnIndex("sdkVersion"));
        this.mobileCountryCode = cursor.getInt(cursor.getColumnIndex("mobileCountryCode"));
        this.mobileNetworkCode = cursor.getInt(cursor.getColumnIndex("mobileNetworkCode"));
    }

    /**
     * Constructor used by the Parcelable creator
     */
    public Session(Parcel in) {
        this.logger = new DebugLogger(Session.class);
        this.databaseId = in.readLong();
        this.sessionLocalId = in.readLong();
        this.sessionId = in.readString();
        this.startDate = new Date(in.readLong());
        // A flag byte of 1 means endDate was null and no long follows; this must mirror
        // writeToParcel.
        final boolean endDateNull = in.readByte() == 1;
        this.endDate = endDateNull ? null : new Date(in.readLong());
        this.closed = in.readInt() == 1;
        final ArrayList<Log> logList = new ArrayList<>();
        // Log's class loader lets the parcel find the Log class when rebuilding list elements.
        in.readList(logList, Log.class.getClassLoader());
        this.logs = logList;
        this.appVersion = in.readString();
        this.sessionTimeOut = in.readInt();
        this.buildNumber = in.readInt();
        this.osVersion = in.readString();
        this.languageCode = in.readString();
        this.countryCode = in.readString();
        this.timeZoneOffset = in.readInt();
        this.timeZoneName = in.readString();
        this.sdkVersion = in.readString();
        this.mobileCountryCode = in.readInt();
        this.mobileNetworkCode = in.readInt();
    }

    /*
     * Getters
     */
    public List getPendingLogs() {
        // Returns a new list of logs not yet sent, empty when logs is null; each element is cast
        // to Log.
        final List<Log> pendingLogs = new ArrayList<>();
        if (logs == null) {
            return pendingLogs;
        }

        for (Object o : logs) {
            final Log log = (Log) o;
            if (!log.isSent()) {
                pendingLogs.add(log);
            }
        }

        return pendingLogs;
    }

    public long getSessionLocalId() {
        return sessionLocalId;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public Date getStartDate() {
        return startDate;
    }

    /**
     * Returns the date of the first end-session log if there is one, else the date of the last log
     * in list order, else the start date when there are no logs; the result is also stored in
     * endDate. Example: logs at 10 s and 20 s with neither an end log give 20 s, but if the 10 s
     * log is the end log the result is 10 s.
     */
    public Date getEndDate() {
        Session session;
        long endDate = getStartDate().getTime();
        if (logs != null && !logs.isEmpty()) {
            for (Object o : logs) {
                final Log log = (Log) o;
                if (log.isEndSession()) {
                    setEndDate(log.getDate());
                    session = this;
                    return log.getDate();
                }
                // Keeps the most recently visited log's date, so list order decides, not the
                // largest date.
                endDate = log.getDate().getTime();
            }
            session = this;
        } else {
            logger.error("empty session found with id : " + getSessionLocalId());
            session = this;
        }
        Date toReturn = new Date(endDate);
        session.setEndDate(toReturn);
        return toReturn;
    }

    /**
     * True when any log is an end-session log; a null logs list records an error and returns
     * false.
     */
    public boolean hasEndSession() {
        if (this.getLogs() != null) {
            for (Object o : this.getLogs()) {
                final Log log = (Log) o;
                if (log.isEndSession()) {
                    return true;
                }
            }
        } else {
            logger.error("called hasEndSession on an empty or null session : ");
        }
        return false;
    }

    public boolean isClosed() {
        return closed;
    }

    public String getSessionId() {
        return sessionId;
    }

    public int getSessionTimeOut() {
        return sessionTimeOut;
    }

    public int getBuildNumber() {
        return buildNumber;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public String getLanguageCode() {
        return languageCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public int getTimeZoneOffset() {
        return timeZoneOffset;
    }

    public String getTimeZoneName() {
        return timeZoneName;
    }

    public String getSdkVersion() {
        return sdkVersion;
    }

    public int getMobileCountryCode() {
        return mobileCountryCode;
    }

    public int getMobileNetworkCode() {
        return mobileNetworkCode;
    }

    /**
     * Returns the live list, not a copy, and may be null.
     */
    public List getLogs() {
        return logs;
    }

    /*
     * Setters
     */
    public void setSessionId(String sessionId) {
        // Session ids are set after creation, so this field is not final.
        this.sessionId = sessionId;
    }

    /**
     * Called only from getEndDate to cache its result.
     */
    private void setEndDate(Date endDate) {
        this.endDate = endDate;
    }

    public void setLogs(List logs) {
        this.logs = logs;
    }

    /**
     * Save the session in database
     * <p>This method is synchronized on the database</p>
     */
    public boolean save(LocalDatabase database) {
        // Locks on the database object so saves that share it do not interleave.
        synchronized (database) {
            final ContentValues toInsert = new ContentValues();
            toInsert.put("start_date", this.startDate.getTime());
            toInsert.put("session_local_id", this.sessionLocalId);
            toInsert.put("closed", this.closed ? 1 : 0);
            toInsert.put("appVersion ", this.appVersion);
            toInsert.put("sessionTimeOut ", this.sessionTimeOut);
            toInsert.put("buildNumber ", this.buildNumber);
            toInsert.put("osVersion ", this.osVersion);
            toInsert.put("languageCode ", this.languageCode);
            toInsert.put("countryCode ", this.countryCode);
            toInsert.put("timeZoneOffset ", this.timeZoneOffset);
            toInsert.put("timeZoneName ", this.timeZoneName);
            toInsert.put("sdkVersion ", this.sdkVersion);
            toInsert.put("mobileCountryCode ", this.mobileCountryCode);
            toInsert.put("mobileNetworkCode ", this.mobileNetworkCode);
            // insert returns -1 on failure, reported as false; the new row id is not kept in this
            // object.
            final long insertedId = database.getDatabase().insert("sessions", null, toInsert);
            if (insertedId == -1) {
                return false;
            }
        }

        return true;
    }

    /**
     * Compares every field, including logs and endDate, so two copies of a session differ once
     * only one has computed its end date.
     */
    @Override
    public boolean equals(Object object) {
        if (this == object) {
            return true;
        }

        if (object == null || this.getClass() != object.getClass()) {
            return false;
        }

        final Session that = (Session) object;

        // Primitive fields come first so cheap mismatches return early.
        if (this.databaseId != that.databaseId || this.sessionLocalId != that.sessionLocalId || this.closed != that.closed || this.sessionTimeOut != that.sessionTimeOut
                || this.buildNumber != that.buildNumber || this.timeZoneOffset != that.timeZoneOffset || this.mobileCountryCode != that.mobileCountryCode
                || this.mobileNetworkCode != that.mobileNetworkCode) {
            return false;
        }

        // Most strings below are compared without null checks, so a null on this side throws
        // instead of returning false.
        if ((this.sessionId == null ? that.sessionId != null : !this.sessionId.equals(that.sessionId)) || this.startDate.getTime() != that.startDate.getTime() || (this.endDate == null ? that.endDate != null : !this.endDate.equals(that.endDate)) || (this.logs == null ? that.logs != null : !this.logs.equals(that.logs))) {
            return false;
        }

        if (this.appVersion == null ? that.appVersion != null : !this.appVersion.equals(that.appVersion)) {
            return false;
        }

        if (!this.osVersion.equals(that.osVersion) || !this.languageCode.equals(that.languageCode) || (this.countryCode == null ? that.countryCode != null : !this.countryCode.equals(that.countryCode))
                || !this.timeZoneName.equals(that.timeZoneName)) {
            return false;
        }

        return this.sdkVersion.equals(that.sdkVersion);
    }

    /*
     * Override
     */
    @SuppressWarnings("StringBufferReplaceableByString")
    @Override
    public String toString() {
        // Lists the fields for debug output; the logs list is printed through its own toString.
        final StringBuilder sb = new StringBuilder();
        sb.append("FASession{");
        sb.append("databaseId=").append(this.databaseId);
        sb.append(", sessionLocalId=").append(this.sessionLocalId);
        sb.append(", sessionId='").append(this.sessionId).append('\'');
        sb.append(", startDate=").append(this.startDate.toString());
        sb.append(", endDate=").append((String) null);
        sb.append(", closed=").append(this.closed);
        sb.append(", logs=").append(this.logs);
        sb.append(", appVersion=").append(this.appVersion);
        sb.append(", sessionTimeOut=").append(this.sessionTimeOut);
        sb.append(", buildNumber=").append(this.buildNumber);
        sb.append(", osVersion=").append(this.osVersion);
        sb.append(", languageCode=").append(this.languageCode);
        sb.append(", countryCode=").append(this.countryCode);
        sb.append(", timeZoneOffset=").append(this.timeZoneOffset);
        sb.append(", timeZoneName=").append(this.timeZoneName);
        sb.append(", sdkVersion=").append(this.sdkVersion);
        sb.append(", mobileCountryCode=").append(this.mobileCountryCode);
        sb.append(", mobileNetworkCode=").append(this.mobileNetworkCode);
        sb.append('}');
        return sb.toString();
    }

    /**
     * 0 means the parcel carries no file descriptors.
     */
    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeLong(this.databaseId);
        parcel.writeLong(this.sessionLocalId);
        parcel.writeString(this.sessionId);
        parcel.writeLong(this.startDate.getTime());
        // Writes 1 for a null endDate and then skips the long, the inverse of the reading side.
        parcel.writeByte((byte) (this.endDate == null ? 1 : 0));
        if (this.endDate != null) {
            parcel.writeLong(this.endDate.getTime());
        }
        parcel.writeInt(this.closed ? 1 : 0);
        // writeList needs every element to be parcel-writable, such as a Parcelable Log.
        parcel.writeList(this.logs);
        parcel.writeString(this.appVersion);
        parcel.writeInt(this.sessionTimeOut);
        parcel.writeInt(this.buildNumber);
        parcel.writeString(this.osVersion);
        parcel.writeString(this.languageCode);
        parcel.writeString(this.countryCode);
        parcel.writeInt(this.timeZoneOffset);
        parcel.writeString(this.timeZoneName);
        parcel.writeString(this.sdkVersion);
        parcel.writeInt(this.mobileCountryCode);
        parcel.writeInt(this.mobileNetworkCode);
    }

    /**
     * Android looks up this static field by name to rebuild Sessions from parcels.
     */
    public static final Parcelable.Creator CREATOR = new SessionCreator();
}
