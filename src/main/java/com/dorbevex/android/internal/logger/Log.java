/*
 * Record of one logged event, with every field final. It holds the type, date, name, details, user
 * id and owning session id, plus a database id, a sent flag and a byte size. The create* factories
 * build a new event with no database id, not sent and a computed size. fromCursor rebuilds one
 * from a stored row, and Log(Parcel) reads back what writeToParcel wrote, field for field in the
 * same order. toJson gives the upload form. The name checks pick out special logs such as session
 * start and end or area entry and exit, and hasValidDetails gates a log on its name and
 * Details.isValid.
 */
package com.dorbevex.android.internal.logger;

import android.database.Cursor;
import android.os.Parcel;
import android.os.Parcelable;

import com.dorbevex.android.StringLimiter;
import com.dorbevex.android.internal.support.DateFormatter;
import com.dorbevex.android.internal.support.DebugLogger;

import java.util.Date;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class Log implements Parcelable {

    public static final Parcelable.Creator CREATOR = new LogCreator();

    private final DebugLogger logger = new DebugLogger(Log.class);

    private final Date date;
    private final Details details;
    private final String name;
    private final Type type;
    private final String userId;

    /**
     * Zero means the log has not been read from the database; the constructor maps a null id to 0.
     */
    private final long databaseId;
    private final long sessionLocalId;
    private final boolean sent;
    private final long byteSize;

    private Log(Long databaseId, Long sessionLocalId, Type type, Date date, String name, Details details, String userId,
                Boolean sent, Long byteSize) {
        this.databaseId = (databaseId != null) ? databaseId : 0;
        this.sessionLocalId = sessionLocalId;
        this.type = type;
        // A null date is replaced by the creation time.
        this.date = (date == null) ? new Date() : date;
        this.name = name;
        this.details = (details == null) ? Details.empty() : details;
        this.userId = userId;
        this.sent = (sent != null) ? sent : false;
        // A size taken from the cursor is kept as is. Otherwise it is computed last, because
        // computeByteSize reads type, date, name, details and userId, which must already be
        // assigned.
        this.byteSize = byteSize != null ? byteSize : computeByteSize();
    }

    public static Log fromCursor(Cursor cursor) {
        long databaseId = cursor.getLong(cursor.getColumnIndex("_id"));
        long sessionId = cursor.getLong(cursor.getColumnIndex("session_local_id"));
        // fromOrdinal returns null for an unknown stored value, so the type can be null here.
        Type type = Type.fromOrdinal(cursor.getInt(cursor.getColumnIndex("log_type")));
        Date date = new Date(cursor.getLong(cursor.getColumnIndex("log_date")));
        String name = cursor.getString(cursor.getColumnIndex("log_name"));
        Details details = Details.fromSerialized(cursor.getString(cursor.getColumnIndex("log_details")));
        String userId = cursor.getString(cursor.getColumnIndex("log_user_id"));
        // Only a stored 1 means sent; any other value means not sent.
        boolean sent = cursor.getInt(cursor.getColumnIndex("log_sent")) == 1;
        long size = cursor.getLong(cursor.getColumnIndex("byte_size"));
        return new Log(databaseId, sessionId, type, date, name, details, userId, sent, size);
    }

    private long computeByteSize() {
        // The type name is measured as bytes, so CUSTOM adds 6 and a null type adds 4 for "null".
        // For example, a CUSTOM log named "tap" with empty details and no user id comes to 6 + the
        // formatted date's bytes + 3.
        long size = String.valueOf(type).getBytes().length;
        String formattedDate = getFormattedDate();
        size += formattedDate != null ? formattedDate.getBytes().length : 0;
        size += name != null ? name.getBytes().length : 0;
        // Details are measured by Details.getSize, which counts keys in characters and values in
        // bytes.
        size += details.getSize();
        size += userId != null ? userId.getBytes().length : 0;
        return size;
    }

    public long getDatabaseId() {
        return databaseId;
    }

    public Date getDate() {
        return date;
    }

    public Details getDetails() {
        return details;
    }

    public Type getType() {
        return type;
    }

    @Override
    public boolean equals(Object that) {
        if (this == that) return true;
        // Logs are equal only when they have exactly the same class and every field matches.
        if (that == null || Log.class != that.getClass()) return false;
        Log thatLog = (Log) that;

        boolean dataBaseIdEq = this.databaseId == thatLog.databaseId;
        boolean sessionIdEq = this.sessionLocalId == thatLog.sessionLocalId;
        boolean sentEq = this.sent == thatLog.sent;
        boolean byteSizeEq = this.byteSize == thatLog.byteSize;
        boolean typeEq = this.type == thatLog.type;
        // Dates are compared by their millisecond value, not by Date identity.
        boolean dateEq = this.date.getTime() == thatLog.date.getTime();
        boolean nameEq = this.name.equals(thatLog.name);
        boolean detailsEq = this.details.equals(thatLog.details);
        boolean userIdEq = this.userId == null ?
                thatLog.userId == null : this.userId.equals(thatLog.userId);
        return dataBaseIdEq && sessionIdEq && sentEq && byteSizeEq && typeEq && dateEq && nameEq && detailsEq && userIdEq;
    }

    public String getName() {
        return name;
    }

    public long getByteSize() {
        return byteSize;
    }

    public long getSessionLocalId() {
        return sessionLocalId;
    }

    public String getUserId() {
        return userId;
    }

    public boolean isAutomatic() {
        return type.equals(Type.AUTOMATIC);
    }

    public boolean isCampaignReceived() {
        // These checks match the exact log name, not the type.
        return "FALogNameDidReceiveTheCampaign".equals(name);
    }

    boolean isEndSession() {
        return "FALogNameEndSession".equals(name);
    }

    public boolean isSent() {
        return sent;
    }

    public boolean isStartSession() {
        return "FALogNameStartSession".equals(name);
    }

    public boolean isUserEnteredArea() {
        return "FALogNameUserEnteredArea".equals(name);
    }

    public boolean isUserExitedArea() {
        return "FALogNameUserExitedArea".equals(name);
    }

    public boolean isUserOptedOut() {
        return "FALogNameUserOptedOut".equals(name);
    }

    public boolean hasValidDetails() {
        // The log is rejected, before its details are checked, when StringLimiter.limit(255, name)
        // returns null.
        if (StringLimiter.limit(255, name) == null) {
            return false;
        }
        return details.isValid();
    }

    String getFormattedDate() {
        return DateFormatter.format(date);
    }

    /**
     * logType is sent as the ordinal, so reordering Type changes what the server receives.
     */
    public JSONObject toJson() {
        JSONObject log = new JSONObject();

        try {
            log.put("logDate", getFormattedDate());
            log.put("logType", type.ordinal());
            // JSONObject.put with a null value removes the key, so logUserId is left out when
            // there is no user id.
            log.put("logUserId", userId);
            // getValue gives null for empty details, so logDetails is left out. Single-value
            // details are put raw; for example, fromString("hi") gives "logDetails":"hi".
            log.put("logDetails", details.getValue());
            log.put("logName", name);
        } catch (JSONException e) {
            // On an exception the object is returned holding only the keys put before the failure.
            logger.errorWithThrowable("Cannot of JSON of FALog", e);
        }

        return log;
    }

    @Override
    public String toString() {
        return "FALog{" +
                "databaseId=" + databaseId +
                ", sessionLocalId=" + sessionLocalId +
                ", logType=" + type +
                ", date=" + date +
                ", name='" + name + '\'' +
                ", details='" + details + '\'' +
                ", userId='" + userId + '\'' +
                ", sent='" + sent + '\'' +
                ", numberOfCharacters='" + byteSize + '\'' +
                '}';
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The write order here must match the read order in Log(Parcel) exactly.
        dest.writeLong(databaseId);
        dest.writeLong(sessionLocalId);
        dest.writeInt(type.ordinal());
        dest.writeLong(date.getTime());
        dest.writeString(name);
        dest.writeParcelable(details, flags);
        // A flag of 1 marks a null user id; the reader uses it to restore null whatever string
        // follows.
        dest.writeByte((byte) (userId == null ? 1 : 0));
        dest.writeString(userId);
        dest.writeInt(sent ? 1 : 0);
        dest.writeLong(byteSize);
    }

    static Log createWithText(Session session, Type type, Date date, String name, String text, String userId) {
        // Every create* factory passes null for id, sent and size, so a new log has id 0, is not
        // sent and has its size computed.
        return new Log(null, session.getSessionLocalId(), type, date, name, Details.fromString(text), userId, null, null);
    }

    public Log(Parcel in) {
        this.databaseId = in.readLong();
        this.sessionLocalId = in.readLong();
        this.type = Type.fromOrdinal(in.readInt());
        this.date = new Date(in.readLong());
        this.name = in.readString();
        // The details come back through Details' CREATOR, which needs the Details class loader.
        this.details = in.readParcelable(Details.class.getClassLoader());
        boolean userIdIsNull = in.readByte() == 1;
        String userId = in.readString();
        this.userId = userIdIsNull ? null : userId;
        this.sent = in.readInt() == 1;
        this.byteSize = in.readLong();
    }

    static Log createWithMap(Session session, Type type, Date date, String name, Map details, String userId) {
        return new Log(null, session.getSessionLocalId(), type, date, name, Details.fromMap(details), userId, null, null);
    }

    static Log createWithJson(Session session, Type type, Date date, String name, JSONObject details, String userId) {
        return new Log(null, session.getSessionLocalId(), type, date, name, Details.fromJson(details), userId, null, null);
    }

    static Log createEmpty(Session session, Type type, Date date, String name, String userId) {
        return new Log(null, session.getSessionLocalId(), type, date, name, Details.empty(), userId, null, null);
    }

    public enum Type {
        /**
         * The ordinal is also stored in the log_type column and written to parcels, so reordering
         * these constants changes what stored rows and parcels mean.
         */
        SYSTEM, ERROR, CUSTOM, AUTOMATIC;

        /**
         * A linear search over the values; an out-of-range ordinal such as 4 or -1 returns null.
         */
        public static Type fromOrdinal(int ordinal) {
            for (Type logType : Type.values()) {
                if (logType.ordinal() == ordinal) {
                    return logType;
                }
            }
            return null;
        }
    }
}
