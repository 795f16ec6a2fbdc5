/*
 * Reads and updates rows of the system call log through the content resolver. The two finders
 * return the newest matching row, sorted by date, found either by number or by hidden
 * presentation. updateCallLog then uses a row id from them to target that one row, rewriting its
 * account, number and type in a single update. Nothing is cached between calls, so each lookup
 * sees the log as it is at that moment.
 */
package com.orange.phone.account;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.provider.CallLog;
import android.telecom.PhoneAccountHandle;
import android.text.TextUtils;
import android.util.Pair;

import com.orange.phone.contact.AbstractContactIdFactory;
import com.orange.phone.contact.ContactId;
import com.orange.phone.sphere.Sphere;
import com.orange.phone.sphere.SphereManager;

import java.util.List;

/**
 * Finds the call log entry of a call that just ended and writes the account (sphere) that
 * carried it, so that the log shows and calls back through the right account.
 */
public final class CallAccountHelper {

    /**
     * Column order matters: the finders read index 0 as the row id and index 1 as the number.
     */
    private static final String[] PROJECTION = {CallLog.Calls._ID, CallLog.Calls.NUMBER};

    private CallAccountHelper() {
    }

    /**
     * Delegates to AccountIds, so both classes share one definition of the alias account.
     */
    public static boolean isAliasSphere(String sphereName) {
        return AccountIds.isAliasAccount(sphereName);
    }

    /**
     * @return the id of the latest call log entry with this number, or null
     */
    @SuppressLint("MissingPermission")
    public static Long findCallIdByNumber(Context context, String number) {
        // PHONE_NUMBERS_EQUAL compares numbers loosely rather than as exact strings. Sorting by
        // date descending makes the first row the most recent call.
        try (Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, PROJECTION,
                "PHONE_NUMBERS_EQUAL(" + CallLog.Calls.NUMBER + ", ?)", new String[]{number},
                CallLog.Calls.DATE + " DESC")) {
            // A null cursor and an empty result both give null, so callers must handle the absent
            // case.
            if (cursor != null && cursor.moveToFirst()) {
                return cursor.getLong(0);
            }
        }
        return null;
    }

    /**
     * @return the id and number of the latest entry whose number is not shown (private,
     * unknown or payphone), or null
     */
    @SuppressLint("MissingPermission")
    public static Pair<Long, String> findPrivateCallLog(Context context) {
        // Every presentation other than allowed counts as hidden, so restricted, unknown and
        // payphone entries all match.
        try (Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, PROJECTION,
                CallLog.Calls.NUMBER_PRESENTATION + " != ?",
                new String[]{String.valueOf(CallLog.Calls.PRESENTATION_ALLOWED)},
                CallLog.Calls.DATE + " DESC")) {
            if (cursor != null && cursor.moveToFirst()) {
                return new Pair<>(cursor.getLong(0), cursor.getString(1));
            }
        }
        return null;
    }

    /**
     * Writes the account of the call into its log entry. An alias call is logged on the alias
     * sphere's account; an incoming number is stored in the callable form the contact source
     * gives; a non-null type replaces the call type.
     */
    @SuppressLint("MissingPermission")
    public static void updateCallLog(Context context, long callId, boolean isIncoming, String number,
            String sphereName, PhoneAccountHandle accountHandle, AbstractContactIdFactory contactSource,
            Integer type) {
        ContentValues values = new ContentValues();
        // The handle passed in is only the default. For an alias sphere it is replaced below by
        // the sphere's first account, e.g. accounts [A, B] log A whatever accountHandle was.
        PhoneAccountHandle handle = accountHandle;
        SphereManager sphereManager = SphereManager.getInstance();
        if (isAliasSphere(sphereName) && sphereManager != null && sphereManager.hasSphere(sphereName)) {
            Sphere sphere = sphereManager.getSphereByName(sphereName);
            List<PhoneAccountHandle> accounts = sphere.getAccounts();
            if (accounts != null && !accounts.isEmpty()) {
                handle = accounts.get(0);
            }
        }
        // With no handle, the account columns of the row are left as they are.
        if (handle != null) {
            values.put(CallLog.Calls.PHONE_ACCOUNT_COMPONENT_NAME, handle.getComponentName().flattenToString());
            values.put(CallLog.Calls.PHONE_ACCOUNT_ID, handle.getId());
        }
        // Only incoming calls with a number get it rewritten, and only when the contact source
        // returns an id that has a string form.
        if (isIncoming && !TextUtils.isEmpty(number) && contactSource != null) {
            ContactId contactId = contactSource.lookupContactId(number);
            if (contactId != null && contactId.toString() != null) {
                values.put(CallLog.Calls.NUMBER, contactId.toString());
            }
        }
        if (type != null) {
            values.put(CallLog.Calls.TYPE, type);
        }
        // When nothing was collected (no handle, no number rewrite, no type), no update is issued.
        // Otherwise only the row whose _ID equals callId is changed.
        if (values.size() > 0) {
            context.getContentResolver().update(CallLog.Calls.CONTENT_URI, values,
                    CallLog.Calls._ID + " = ?", new String[]{String.valueOf(callId)});
        }
    }
}
