/*
 * Builds ContactInfo values for call log numbers from three sources: the cached columns the call
 * log stores for each call, a contacts lookup through PhoneLookup's enterprise filter uri, or the
 * number alone formatted for the current country. Several ContactInfo fields are used as follows:
 * accountName holds the display-formatted number, accountType the normalized E.164 form, photoUri
 * the contact lookup uri, contactUri the photo uri, and primary the work-profile flag.
 * readCachedInfo and lookupNumber fill the fields the same way. That lets updateCallLogContactInfo
 * compare a cached value with a looked-up one field by field and write changed values back to
 * every row of the number.
 */
package com.orange.phone.calllog;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.provider.ContactsContract.PhoneLookup;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.orange.phone.contact.ContactInfo;
import com.orange.phone.util.PhoneNumberFormatter;
import com.orange.phone.util.PhoneNumberHelper;

/**
 * Reads the contact information of call log numbers: from the values the call log keeps for each
 * call, or from the contacts provider, and writes fresher contact values back to the call log.
 */
public class CallLogQuery {

    /**
     * The columns of the call log list. Their positions are read by index in the adapter, the
     * grouper and the entry builder.
     */
    public static final String[] PROJECTION = new String[]{
            CallLog.Calls._ID,                          // 0
            CallLog.Calls.NUMBER,                       // 1
            CallLog.Calls.DATE,                         // 2
            CallLog.Calls.DURATION,                     // 3
            CallLog.Calls.TYPE,                         // 4
            CallLog.Calls.CACHED_FORMATTED_NUMBER,      // 5
            CallLog.Calls.VOICEMAIL_URI,                // 6
            CallLog.Calls.CACHED_NAME,                  // 7
            CallLog.Calls.CACHED_NUMBER_TYPE,           // 8
            CallLog.Calls.CACHED_NUMBER_LABEL,          // 9
            CallLog.Calls.CACHED_LOOKUP_URI,            // 10
            CallLog.Calls.CACHED_MATCHED_NUMBER,        // 11
            CallLog.Calls.CACHED_NORMALIZED_NUMBER,     // 12
            CallLog.Calls.CACHED_PHOTO_ID,              // 13
            CallLog.Calls.CACHED_PHOTO_URI,             // 14
            CallLog.Calls.IS_READ,                      // 15
            CallLog.Calls.NUMBER_PRESENTATION,          // 16
            CallLog.Calls.PHONE_ACCOUNT_COMPONENT_NAME, // 17
            CallLog.Calls.PHONE_ACCOUNT_ID,             // 18
            CallLog.Calls.FEATURES,                     // 19
            CallLog.Calls.DATA_USAGE,                   // 20
            CallLog.Calls.TRANSCRIPTION,                // 21
            CallLog.Calls.COUNTRY_ISO                   // 22
    };

    /**
     * lookupNumber reads these by index, so this order fixes positions 0 to 8 there; LOOKUP_KEY at
     * 8 feeds both contactType and the lookup uri.
     */
    private static final String[] PHONE_LOOKUP_PROJECTION = new String[]{
            PhoneLookup._ID,
            PhoneLookup.DISPLAY_NAME,
            PhoneLookup.TYPE,
            PhoneLookup.LABEL,
            PhoneLookup.NUMBER,
            PhoneLookup.NORMALIZED_NUMBER,
            PhoneLookup.PHOTO_ID,
            PhoneLookup.PHOTO_URI,
            PhoneLookup.LOOKUP_KEY
    };

    /**
     * Same columns in the same order as PROJECTION positions 5 to 14, so readCachedInfo reads
     * either cursor from a starting offset: 5 for a list cursor, 0 for the cursor in findContact.
     */
    private static final String[] CACHED_PROJECTION = new String[]{
            CallLog.Calls.CACHED_FORMATTED_NUMBER,
            CallLog.Calls.VOICEMAIL_URI,
            CallLog.Calls.CACHED_NAME,
            CallLog.Calls.CACHED_NUMBER_TYPE,
            CallLog.Calls.CACHED_NUMBER_LABEL,
            CallLog.Calls.CACHED_LOOKUP_URI,
            CallLog.Calls.CACHED_MATCHED_NUMBER,
            CallLog.Calls.CACHED_NORMALIZED_NUMBER,
            CallLog.Calls.CACHED_PHOTO_ID,
            CallLog.Calls.CACHED_PHOTO_URI
    };

    private final Context context;
    /**
     * Used when a caller gives no country, and for all formatting in formatNumber and
     * getContactInfo.
     */
    private final String currentCountryIso;

    public CallLogQuery(Context context, String currentCountryIso) {
        this.context = context;
        this.currentCountryIso = currentCountryIso;
    }

    /**
     * The contact values the call log keeps for the call at the cursor's row. The cursor follows
     * PROJECTION.
     */
    public ContactInfo getContactInfoFromCallLog(Cursor cursor) {
        // Offset 5 is the cached formatted number in PROJECTION, and column 1 is the raw number.
        return readCachedInfo(cursor, 5, cursor.getString(1));
    }

    /**
     * Reads the cached columns in the order of CACHED_PROJECTION, starting at the formatted number.
     */
    private ContactInfo readCachedInfo(Cursor cursor, int first, String number) {
        ContactInfo info = new ContactInfo(number);
        info.accountName = cursor.getString(first);
        // Offset first + 1, the voicemail uri, is skipped; the name is at first + 2.
        info.setName(cursor.getString(first + 2));
        info.mode = cursor.getInt(first + 3);
        info.label = cursor.getString(first + 4);
        // In ContactInfo the lookup uri is kept in photoUri and the photo uri in contactUri.
        String lookupUri = cursor.getString(first + 5);
        info.photoUri = TextUtils.isEmpty(lookupUri) ? null : Uri.parse(lookupUri);
        // The work-profile flag comes from the numeric last segment of the cached lookup uri; no
        // uri, or a non-numeric segment, gives false.
        info.primary = isEnterpriseContact(info.photoUri);
        String matchedNumber = cursor.getString(first + 6);
        // An empty matched number keeps the number the ContactInfo was built with.
        if (!TextUtils.isEmpty(matchedNumber)) {
            info.phoneNumber = matchedNumber;
        }
        info.accountType = cursor.getString(first + 7);
        info.photoId = cursor.getInt(first + 8);
        // rawId is set to the same value as photoId, here and in lookupNumber.
        info.rawId = info.photoId;
        String photoUri = cursor.getString(first + 9);
        info.contactUri = TextUtils.isEmpty(photoUri) ? null : Uri.parse(photoUri);
        // A row with no cached formatted number gets one now, formatted with the cached normalized
        // number when there is one; only the accountName of the result is kept.
        if (TextUtils.isEmpty(info.accountName)) {
            info.accountName = formatNumber(number, info.accountType).accountName;
        }
        return info;
    }

    /**
     * Without contacts permission: the number alone, formatted for display.
     */
    public ContactInfo getContactInfo(String number, String formattedNumber) {
        ContactInfo info = new ContactInfo(number);
        // A stored formatted number wins; otherwise the number is formatted for the current
        // country.
        info.accountName = TextUtils.isEmpty(formattedNumber) ? formatNumber(number, null).accountName : formattedNumber;
        // formatNumberToE164 returns null when the number cannot be formatted, so accountType may
        // be null.
        info.accountType = PhoneNumberUtils.formatNumberToE164(number, currentCountryIso);
        return info;
    }

    /**
     * The number formatted for display in the current country: the display form is in
     * accountName, the E.164 form in accountType.
     */
    public ContactInfo formatNumber(String number, String normalizedNumber) {
        ContactInfo info = new ContactInfo(number);
        // A null or empty number skips formatting and passes through; a formatter result that is
        // empty also falls back to the raw number.
        String formatted = TextUtils.isEmpty(number) ? number : PhoneNumberFormatter.formatNumberForDisplay(number, currentCountryIso);
        info.accountName = TextUtils.isEmpty(formatted) ? number : formatted;
        // A given normalized number is kept; E.164 is computed only when none is given.
        info.accountType = TextUtils.isEmpty(normalizedNumber) ? PhoneNumberUtils.formatNumberToE164(number, currentCountryIso) : normalizedNumber;
        return info;
    }

    /**
     * Looks the number up in the contacts. Returns ContactInfo.EMPTY when no contact has it and
     * null when the contacts could not be read.
     */
    public ContactInfo lookupNumber(String number, String countryIso) {
        if (TextUtils.isEmpty(number)) {
            return ContactInfo.EMPTY;
        }
        // The enterprise filter uri also matches work-profile contacts; the SIP parameter tells
        // the provider whether to match the number as a SIP address.
        Uri uri = PhoneLookup.ENTERPRISE_CONTENT_FILTER_URI.buildUpon().appendPath(number)
                .appendQueryParameter(PhoneLookup.QUERY_PARAMETER_SIP_ADDRESS, String.valueOf(PhoneNumberHelper.isSipAddress(number)))
                .build();
        try (Cursor cursor = context.getContentResolver().query(uri, PHONE_LOOKUP_PROJECTION, null, null, null)) {
            // A null cursor is reported as null, distinct from EMPTY, which means the lookup ran
            // and found no contact.
            if (cursor == null) {
                return null;
            }
            // Only the first matching contact is used.
            if (!cursor.moveToFirst()) {
                return ContactInfo.EMPTY;
            }
            ContactInfo info = new ContactInfo(number);
            long contactId = cursor.getLong(0);
            // dataId holds the contact id from column 0.
            info.dataId = contactId;
            info.setName(cursor.getString(1));
            info.mode = cursor.getInt(2);
            info.label = cursor.getString(3);
            String matchedNumber = cursor.getString(4);
            if (!TextUtils.isEmpty(matchedNumber)) {
                info.phoneNumber = matchedNumber;
            }
            info.accountType = cursor.getString(5);
            info.photoId = cursor.getInt(6);
            info.rawId = info.photoId;
            String photoUri = cursor.getString(7);
            info.contactUri = TextUtils.isEmpty(photoUri) ? null : Uri.parse(photoUri);
            info.contactType = cursor.getString(8);
            // The lookup uri is built from the contact id and lookup key and stored in photoUri,
            // the same field where readCachedInfo puts the cached lookup uri.
            info.photoUri = ContactsContract.Contacts.getLookupUri(contactId, cursor.getString(8));
            // A null country falls back to currentCountryIso.
            String iso = countryIso == null ? currentCountryIso : countryIso;
            String formatted = PhoneNumberFormatter.formatNumberForDisplay(number, iso);
            info.accountName = TextUtils.isEmpty(formatted) ? number : formatted;
            // Here the enterprise flag comes straight from the contact id, while readCachedInfo
            // parses it from the lookup uri.
            info.primary = ContactsContract.Contacts.isEnterpriseContactId(contactId);
            return info;
        } catch (RuntimeException e) {
            // Runtime failures, including a SecurityException when contacts cannot be read, give
            // null like an unreachable provider.
            return null;
        }
    }

    /**
     * Background lookup for the contact cache, keyed by the number and its formatted form.
     */
    public ContactInfo lookupContactInfo(String number, String formattedNumber) {
        // Delegates with currentCountryIso, so null and EMPTY keep the meanings lookupNumber gives
        // them.
        return lookupNumber(number, currentCountryIso);
    }

    /**
     * The contact the call log keeps for the latest call with this number, or null when the
     * call log holds no contact for it.
     */
    public ContactInfo findContact(String number, String countryIso) {
        // An empty number or missing read permission gives null, the same result as no match.
        if (TextUtils.isEmpty(number) || !hasPermission("android.permission.READ_CALL_LOG")) {
            return null;
        }
        // PHONE_NUMBERS_EQUAL compares numbers loosely rather than as exact strings; only rows
        // with a cached lookup uri qualify, and the default sort puts the newest first, so
        // moveToFirst picks the latest call.
        try (Cursor cursor = context.getContentResolver().query(CallLog.Calls.CONTENT_URI, CACHED_PROJECTION,
                "PHONE_NUMBERS_EQUAL(" + CallLog.Calls.NUMBER + ", ?) AND " + CallLog.Calls.CACHED_LOOKUP_URI + " IS NOT NULL",
                new String[]{number}, CallLog.Calls.DEFAULT_SORT_ORDER)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return null;
            }
            // Offset 0 because CACHED_PROJECTION starts at the formatted number.
            return readCachedInfo(cursor, 0, number);
        } catch (RuntimeException e) {
            return null;
        }
    }

    /**
     * Looks the number up in the contacts; a number no contact has comes back with only its
     * number, formatted.
     */
    public ContactInfo queryContact(String number, String countryIso) {
        ContactInfo info = lookupNumber(number, countryIso);
        // A failed lookup (null) and no match (EMPTY) both fall back to the formatted number, so
        // this never returns null or EMPTY.
        if (info == null || info == ContactInfo.EMPTY) {
            info = formatNumber(number, null);
        }
        return info;
    }

    /**
     * Writes the looked-up contact values into the call log rows of this number when they differ
     * from those the call log kept, so the next list shows them at once.
     */
    public void updateCallLogContactInfo(String number, String formattedNumber, ContactInfo updatedInfo, ContactInfo callLogInfo) {
        if (TextUtils.isEmpty(number) || !hasPermission("android.permission.WRITE_CALL_LOG")) {
            return;
        }
        ContentValues values = new ContentValues();
        boolean needsUpdate;
        if (callLogInfo != null) {
            // Any one differing field causes every cached column below to be rewritten.
            needsUpdate = !TextUtils.equals(updatedInfo.getName(), callLogInfo.getName())
                    || updatedInfo.mode != callLogInfo.mode
                    || !TextUtils.equals(updatedInfo.label, callLogInfo.label)
                    || !equalUris(updatedInfo.photoUri, callLogInfo.photoUri)
                    || !TextUtils.equals(updatedInfo.accountType, callLogInfo.accountType)
                    || updatedInfo.photoId != callLogInfo.photoId
                    || !equalUris(updatedInfo.contactUri, callLogInfo.contactUri)
                    || !TextUtils.equals(updatedInfo.accountName, callLogInfo.accountName);
        } else {
            // With no cached info to compare against, the rows are always written.
            needsUpdate = true;
        }
        if (!needsUpdate) {
            return;
        }
        values.put(CallLog.Calls.CACHED_NAME, updatedInfo.getName());
        values.put(CallLog.Calls.CACHED_NUMBER_TYPE, updatedInfo.mode);
        values.put(CallLog.Calls.CACHED_NUMBER_LABEL, updatedInfo.label);
        // Uris are stored as strings; a null uri stores null in the column.
        values.put(CallLog.Calls.CACHED_LOOKUP_URI, updatedInfo.photoUri == null ? null : updatedInfo.photoUri.toString());
        values.put(CallLog.Calls.CACHED_MATCHED_NUMBER, updatedInfo.phoneNumber);
        values.put(CallLog.Calls.CACHED_NORMALIZED_NUMBER, updatedInfo.accountType);
        values.put(CallLog.Calls.CACHED_PHOTO_ID, updatedInfo.photoId);
        values.put(CallLog.Calls.CACHED_PHOTO_URI, updatedInfo.contactUri == null ? null : updatedInfo.contactUri.toString());
        values.put(CallLog.Calls.CACHED_FORMATTED_NUMBER, updatedInfo.accountName);
        try {
            // Uses CONTENT_URI_WITH_VOICEMAIL so the number's voicemail rows get the same values;
            // the match on NUMBER is exact, unlike the loose match in findContact.
            context.getContentResolver().update(CallLog.Calls.CONTENT_URI_WITH_VOICEMAIL, values,
                    CallLog.Calls.NUMBER + " = ?", new String[]{number});
        } catch (RuntimeException e) {
            // The call log could not be written; the list keeps the looked-up values in its cache.
        }
    }

    private boolean hasPermission(String permission) {
        return context.checkSelfPermission(permission) == android.content.pm.PackageManager.PERMISSION_GRANTED;
    }

    /**
     * A contact of the work profile, whose lookup uri ends with an enterprise contact id.
     */
    private static boolean isEnterpriseContact(Uri lookupUri) {
        if (lookupUri == null) {
            return false;
        }
        try {
            // For a lookup uri ending in /42 the id 42 is tested; a last segment that is text or
            // null makes parseLong throw NumberFormatException, which gives false.
            return ContactsContract.Contacts.isEnterpriseContactId(Long.parseLong(lookupUri.getLastPathSegment()));
        } catch (NumberFormatException e) {
            return false;
        }
    }

    private static boolean equalUris(Uri a, Uri b) {
        // Two nulls are equal; one null and one uri are not.
        return a == null ? b == null : a.equals(b);
    }
}
