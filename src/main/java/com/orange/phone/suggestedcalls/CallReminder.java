/*
 * Holds one suggested call or reminder row: its number, contact lookup key, time window, weight,
 * type, visibility and the phone account handle it belongs to. Equality and hashing use only type,
 * number and the two handle fields. Two rows that differ only in dates or weight therefore count
 * as the same entry, and SuggestedCallsLoader relies on this when it compares stored suggestions
 * with computed ones. The natural order puts higher weights first, then the more recent start
 * date. formatStartDate picks a date format from how far startDate lies from now.
 */
package com.orange.phone.suggestedcalls;

import android.content.Context;
import android.text.format.DateUtils;
import android.text.format.Time;

import com.orange.phone.util.TimeFormatUtil;

import java.util.Objects;
import java.util.concurrent.TimeUnit;

public class CallReminder implements Comparable {
    public long rowId;
    public String number;
    public String contactLookupKey;
    public long startDate;
    public long endDate;
    public String why;
    public int type;
    public int weight;
    public boolean hidden;
    public String phoneAccountHandleName;
    public String phoneAccountHandleId;

    public CallReminder(long rowId, String number, String contactLookupKey, long startDate, long endDate, int weight, String why, int type, boolean hidden, String phoneAccountHandleName, String phoneAccountHandleId) {
        this.rowId = rowId;
        this.number = number;
        this.contactLookupKey = contactLookupKey;
        this.startDate = startDate;
        this.endDate = endDate;
        this.weight = weight;
        this.why = why;
        this.type = type;
        this.hidden = hidden;
        this.phoneAccountHandleName = phoneAccountHandleName;
        this.phoneAccountHandleId = phoneAccountHandleId;
    }

    /**
     * Casts without a check, so comparing with anything other than a CallReminder throws
     * ClassCastException; the ordering itself comes from compareByWeight.
     */
    public int compareTo(Object obj) {
        return compareByWeight((CallReminder) obj);
    }

    public String formatStartDate(Context context) {
        int dateFormatFlag;
        CharSequence formattedDate;
        long now = System.currentTimeMillis();
        // daysDiff comes from a fresh Time. The branches below pick one format flag for each band:
        // at most one day, at most seven days, within 364 days, and older.
        int daysDiff = TimeFormatUtil.daysBetween(new Time(), startDate, now);
        if (daysDiff <= 1) {
            dateFormatFlag = 786433;
        } else if (daysDiff <= 7) {
            dateFormatFlag = 786435;
        } else if (startDate + TimeUnit.DAYS.toMillis(364) >= now) {
            dateFormatFlag = 786456;
        } else {
            dateFormatFlag = 786452;
        }
        formattedDate = DateUtils.formatDateTime(context, startDate, dateFormatFlag);
        return (String) formattedDate;
    }

    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (!(obj instanceof CallReminder)) {
            return false;
        }
        CallReminder callReminder = (CallReminder) obj;
        // Dates, weight, why, hidden, rowId and contactLookupKey play no part here; Objects.equals
        // treats two null numbers or handles as equal.
        if (type != callReminder.type || !Objects.equals(number, callReminder.number) || !Objects.equals(phoneAccountHandleName, callReminder.phoneAccountHandleName) || !Objects.equals(phoneAccountHandleId, callReminder.phoneAccountHandleId)) {
            return false;
        }
        return true;
    }

    public int hashCode() {
        // Hashes exactly the four fields that equals compares, which keeps hashCode consistent
        // with equals.
        return Objects.hash(new Object[]{number, this.type, phoneAccountHandleName, phoneAccountHandleId});
    }

    public String toString() {
        return "SuggestedCall{id=" + rowId + ", number='" + number + '\'' + ", contactLookupKey='" + contactLookupKey + '\'' + ", startDate=" + startDate + ", endDate=" + endDate + ", weight=" + weight + ", why='" + why + '\'' + ", type=" + type + ", hidden=" + hidden + ", phoneAccountHandleName='" + phoneAccountHandleName + '\'' + ", phoneAccountHandleId='" + phoneAccountHandleId + '\'' + '}';
    }

    /**
     * A higher weight sorts first, and ties are broken by the negated Long.compare so the later
     * startDate comes first. Example: weight 5 against weight 3 returns -1, so weight 5 leads; two
     * weight-2 entries that started at 1000 and 2000 put the 2000 one first.
     */
    public int compareByWeight(CallReminder callReminder) {
        if (weight > callReminder.weight) {
            return -1;
        }
        if (weight < callReminder.weight) {
            return 1;
        }
        return -Long.compare(startDate, callReminder.startDate);
    }
}
