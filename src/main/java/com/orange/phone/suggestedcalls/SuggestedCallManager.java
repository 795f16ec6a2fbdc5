/*
 * Schedules and cancels the start and end alarms of each reminder, reacts when they fire, and
 * works out display details for a suggested number. One lazily created instance holds the
 * AlarmManager and watches the contacts provider. The static needsUpdate flag is used up by
 * refreshIfNeeded, which then starts a RefreshSuggestionsTask. Every alarm goes through
 * buildPendingIntent, so scheduling and cancelling build matching PendingIntents for
 * SuggestedCallService, which calls back into handleStartDate or deleteSuggestion. resolveContact
 * and buildContactDetails try the contacts provider when they have a lookup, fall back on other
 * number sources, and finally use the raw number.
 */
package com.orange.phone.suggestedcalls;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.orange.phone.contact.ExternalContactInfo;
import com.orange.phone.contact.contactcard.PhoneData;
import com.orange.phone.database.SuggestedCallsDbHelper;
import com.orange.phone.list.ContactEntry;
import com.orange.phone.multiservice.MultiServiceAccount;
import com.orange.phone.multiservice.NumberInfoManager;
import com.orange.phone.premiumnumber.PremiumNumberInfo;
import com.orange.phone.calllog2.ExternalProfileInfo;
import com.orange.phone.reversedirectory.ReverseDirectoryInfo;
import com.orange.phone.util.BadgeCountUpdater;
import com.orange.phone.util.BlockManager;
import com.orange.phone.util.ContactCardUtils;
import com.orange.phone.util.DateInfo;
import com.orange.phone.util.VersionUtils;
import com.orange.phone.util.TimeFormatUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * SuggestedCall manager
 */
public class SuggestedCallManager {

    private static SuggestedCallManager instance = null;

    /**
     * Static and package-visible, so other classes in this package can mark the suggestions stale;
     * refreshIfNeeded clears it when it starts a refresh.
     */
    static boolean needsUpdate = false;
    /**
     * Stays false when registration threw SecurityException, so refreshIfNeeded can retry later,
     * for example once contacts permission is granted.
     */
    private boolean observerRegistered = false;

    private AlarmManager alarmManager;

    /**
     * Receives the application context from getInstance, so the observer registration is not tied
     * to the lifetime of an activity.
     */
    private SuggestedCallManager(Context context) {
        alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        registerContactObserver(context);
    }

    /**
     * Only the first caller's context is used; later calls return the same object whatever context
     * they pass.
     */
    public static SuggestedCallManager getInstance(Context context) {
        if (instance == null) {
            instance = new SuggestedCallManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Watches the whole contacts tree, descendants included, with a new SuggestedCallsObserver on
     * each attempt.
     */
    private void registerContactObserver(Context context) {
        SuggestedCallsObserver contactsObserver = new SuggestedCallsObserver();
        try {
            context.getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contactsObserver);
            // Reached only when registration did not throw; a SecurityException skips it and
            // leaves the flag false.
            observerRegistered = true;
        } catch (SecurityException e) {
            // No permission to read contacts
        }
    }

    /**
     * Start a background update of the suggestions.
     */
    public void updateSuggestions(Context context) {
        new ExpireSuggestionsTask(context).execute();
    }

    /**
     * Called when start date is reached for a suggested call.
     *
     * @param call    to trigger
     */
    void handleStartDate(Context context, CallReminder call) {
        // Calls that are no longer upcoming are ignored, so a late start alarm has no effect on
        // them.
        if (SuggestedCallsDbHelper.isUpcoming(call)) {
            CallReminderManager listManager = CallReminderManager.getInstance(context);

            // A hidden reminder is made visible and written back before the list is refreshed, so
            // the stored row is current first.
            if (call.hidden) {
                call.hidden = false;
                SuggestedCallsDbHelper.updateCall(context, call);

                listManager.refreshSuggestions(context);
            }
            // The notification is shown whether or not the call was hidden, and the badge update
            // is then scheduled so the launcher count is recomputed.
            listManager.showNotification(context, call);

            BadgeCountUpdater.scheduleBadgeUpdate(context);
        }
    }

    /**
     * Refresh the suggestion list if the given call is upcoming.
     */
    public void scheduleNextAlarm(Context context, CallReminder call) {
        // No alarm is set here; for an upcoming call this only refreshes the suggestion list.
        if (SuggestedCallsDbHelper.isUpcoming(call)) {
            CallReminderManager listManager = CallReminderManager.getInstance(context);
            listManager.refreshSuggestions(context);
        }
    }

    /**
     * Schedule the end date alarm for the given call.
     *
     * @param callId
     * @param alarmTimeMillis
     */
    public void scheduleEndAlarm(Context context, long callId, long alarmTimeMillis) {
        // Offset 20000 keeps the end alarm from replacing the start alarm of the same call, which
        // uses offset 0.
        scheduleAlarm(context, "com.orange.phone.suggestedcalls.enddate", 20000, callId, alarmTimeMillis);
    }

    /**
     * Remove the given call from the suggestion list and refresh it.
     */
    public void onSuggestionUpdated(Context context, CallReminder call) {
        if (SuggestedCallsDbHelper.isUpcoming(call)) {
            CallReminderManager listManager = CallReminderManager.getInstance(context);
            // The notification is cancelled before the refresh and the badge update, and all three
            // happen only for upcoming calls.
            listManager.cancelNotification(call.rowId);
            listManager.refreshSuggestions(context);

            BadgeCountUpdater.scheduleBadgeUpdate(context);
        }
    }

    /**
     * Cancel all alarms for the given call.
     *
     * @param callId
     */
    public void cancelAlarms(Context context, long callId) {
        // The intents are rebuilt with the same actions, package and request codes that
        // scheduleAlarm used, which is what lets AlarmManager match and cancel them; extras play
        // no part in the match. For callId 7 the start request code is 7 and the end one is 20007.
        PendingIntent startAlarmIntent = buildPendingIntent(context, "com.orange.phone.suggestedcalls.startdate", 0, callId);
        PendingIntent endAlarmIntent = buildPendingIntent(context, "com.orange.phone.suggestedcalls.enddate", 20000, callId);
        alarmManager.cancel(startAlarmIntent);
        alarmManager.cancel(endAlarmIntent);
    }

    /**
     * Cancels what is pending for a reminder that is removed: its alarms and its notification.
     */
    public void cancelCallReminder(Context context, CallReminder call) {
        cancelAlarms(context, call.rowId);
        CallReminderManager.getInstance(context).cancelNotification(call.rowId);
    }

    /**
     * Schedule the start date alarm for the given call.
     *
     * @param callId
     * @param alarmTimeMillis
     */
    public void scheduleStartAlarm(Context context, long callId, long alarmTimeMillis) {
        // Offset 0 must stay paired with the 0 that cancelAlarms uses for the start action.
        scheduleAlarm(context, "com.orange.phone.suggestedcalls.startdate", 0, callId, alarmTimeMillis);
    }

    /**
     * Delete the given call from the database if it is upcoming.
     *
     * @param call    to delete
     */
    void deleteSuggestion(Context context, CallReminder call) {
        // Only upcoming calls are deleted; for any other call an end alarm leaves the row in the
        // database.
        if (SuggestedCallsDbHelper.isUpcoming(call)) {
            SuggestedCallsDbHelper.deleteCallById(context, call.rowId);
        }
    }

    /**
     * Schedule the given call for reminder at a given time.
     *
     * @param action
     * @param requestCodeOffset
     * @param callId            of the call to schedule
     * @param alarmTimeMillis   specifies the time in milliseconds
     */
    private void scheduleAlarm(Context context, String action, int requestCodeOffset,
                               long callId, long alarmTimeMillis) {
        // RTC runs on wall-clock time and does not wake the device; the alarm fires when the
        // device is next awake. Scheduling again with the same action and call id replaces the
        // earlier alarm, because the PendingIntent matches.
        alarmManager.set(
                AlarmManager.RTC,
                alarmTimeMillis,
                buildPendingIntent(context, action, requestCodeOffset, callId));
    }

    @SuppressLint("NewApi")
    private PendingIntent buildPendingIntent(Context context, String action,
                                             int requestCodeOffset, long callId) {
        Intent alarmIntent = new Intent(action);
        // SuggestedCallService reads this extra to load the reminder; without it the service
        // ignores the start and end actions.
        alarmIntent.putExtra("suggested_call_id", callId);
        // Restricting the intent to this app's package makes it explicit, which service
        // PendingIntents require.
        alarmIntent.setPackage(context.getPackageName());
        // In order to have a unique pending intent, we need a different request code for
        // the start and the end date actions. Then we add an offset to the callId hash in order
        // to have a different request code per each suggested call.
        int requestCode = requestCodeOffset + Long.valueOf(callId).hashCode();
        // From Oreo on, the service is started as a foreground service, matching its own
        // startForeground call in onStartCommand. FLAG_UPDATE_CURRENT keeps an existing
        // PendingIntent and replaces its extras.
        if (VersionUtils.isAtLeastOreo()) {
            return PendingIntent.getForegroundService(context, requestCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        }
        return PendingIntent.getService(context, requestCode, alarmIntent, PendingIntent.FLAG_UPDATE_CURRENT);
    }

    /**
     * Builds a ContactEntry from the reminder. With a lookup URI it is filled from the contacts
     * provider; without one, from the local profile, then the reverse directory, then
     * premium-number data, and each later source is used only when the earlier ones found nothing.
     */
    public ContactEntry resolveContact(Context context, CallReminder call) {
        ContactEntry contactInfo = new ContactEntry(context, call);
        if (contactInfo.lookupUri != null) {
            // The projection holds only the columns read below, and try-with-resources closes the
            // cursor on every path, including the caught exceptions.
            try (Cursor contactCursor = context.getContentResolver().query(
                    contactInfo.lookupUri,
                    new String[]{ContactsContract.Contacts._ID,
                            ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_ID,
                            ContactsContract.Contacts.PHOTO_URI,
                            ContactsContract.Contacts.STARRED},
                    null, null, null)) {
                // A null or empty cursor leaves the fields as the ContactEntry constructor set
                // them.
                if (contactCursor != null) {
                    if (contactCursor.moveToFirst()) {
                        contactInfo.name = contactCursor
                                .getString(contactCursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                        contactInfo.contactId = contactCursor
                                .getLong(contactCursor.getColumnIndex(ContactsContract.Contacts.PHOTO_ID));

                        String photoUri = contactCursor
                                .getString(contactCursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
                        // Null or empty photo URIs are skipped, so photoUri keeps its earlier
                        // value.
                        if (!TextUtils.isEmpty(photoUri)) {
                            contactInfo.photoUri = Uri.parse(photoUri);
                        }
                        // STARRED is stored as an integer, so any positive value counts as
                        // starred.
                        contactInfo.isStarred = contactCursor
                                .getInt(contactCursor.getColumnIndex(ContactsContract.Contacts.STARRED)) > 0;
                    }
                }
            } catch (IllegalArgumentException | SQLiteException e) {
                // A malformed lookup URI or a provider error falls back on the local profile,
                // looked up with the reminder's own number; its boolean result is not used here.
                lookupLocalNumber(context, call.number, contactInfo);
            }
        } else {
            NumberInfoManager numberInfoManager = NumberInfoManager.getInstance(context);
            if (!lookupLocalNumber(context, contactInfo.phoneNumber, contactInfo)) {
                // Reverse directory
                ReverseDirectoryInfo rd = numberInfoManager.getReverseDirectoryInfo(numberInfoManager.getNormalizedNumber(contactInfo.phoneNumber));
                // A reverse-directory hit sets both the info and the name, and premium data is
                // then not read.
                if (rd != null) {
                    contactInfo.reverseInfo = rd;
                    contactInfo.name = rd.getName();
                } else {
                    // Premium number
                    PremiumNumberInfo premiumNumberInfo = numberInfoManager.getPremiumNumberInfo(numberInfoManager.getNormalizedNumber(contactInfo.phoneNumber));
                    if (premiumNumberInfo != null) {
                        contactInfo.premiumInfo = premiumNumberInfo;
                        // The premium entry is attached in any case, but its editor replaces the
                        // name only when it is non-empty.
                        if (!TextUtils.isEmpty(premiumNumberInfo.editor)) {
                            contactInfo.name = premiumNumberInfo.editor;
                        }
                    }
                }
            }
        }
        return contactInfo;
    }

    /**
     * Fills contactInfo from the profile that BlockManager finds for the normalized number and
     * returns true; when there is no profile it returns false and leaves contactInfo unchanged.
     */
    private boolean lookupLocalNumber(Context context, String number, ContactEntry contactInfo) {
        BlockManager blockManager = BlockManager.getInstance(context);
        NumberInfoManager numberInfoManager = NumberInfoManager.getInstance(context);

        MultiServiceAccount numberInfo = numberInfoManager.getNormalizedNumber(number);
        ExternalProfileInfo externalProfileInfo = blockManager.findProfileInfo(numberInfo);
        if (externalProfileInfo != null) {
            ExternalContactInfo contact = ContactCardUtils.loadContactInfo(context, externalProfileInfo.getContactUri());
            String name = contact.getDisplayName();
            // The profile's own name is used only when the loaded contact has no display name.
            if (TextUtils.isEmpty(name)) {
                name = externalProfileInfo.getName();
            }
            contactInfo.name = name;
            contactInfo.contactId = contact.getPhotoId();
            // Negative photo ids are clamped to 0, so -1 becomes 0.
            if (contactInfo.contactId < 0) {
                contactInfo.contactId = 0;
            }
            String photoUri = contact.getPhotoUri();
            if (!TextUtils.isEmpty(photoUri)) {
                contactInfo.photoUri = Uri.parse(photoUri);
            }
            return true;
        }
        return false;
    }

    /**
     * With a lookup key, reads the contact's name and all of its phone rows; without one, tries
     * the reverse directory and then premium data. Afterwards an empty label falls back to the
     * number itself, and an empty phone list gets one entry for the raw number.
     */
    SuggestedCallInfo buildContactDetails(Context ctx, String number, String lookupKey) {
        SuggestedCallInfo contactDetail = new SuggestedCallInfo(this);
        NumberInfoManager numberInfoManager = NumberInfoManager.getInstance(ctx);
        BlockManager blockManager = BlockManager.getInstance(ctx);

        if (!TextUtils.isEmpty(lookupKey)) {
            Uri lookupUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
            try {
                // -1 means no contact was found, and the phone query below is then skipped.
                long id = -1;
                try (Cursor contactCursor = ctx.getContentResolver().query(
                        lookupUri,
                        new String[]{ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME},
                        null, null, null)) {
                    if (contactCursor != null && contactCursor.moveToFirst()) {
                        id = contactCursor.getLong(contactCursor.getColumnIndex(ContactsContract.Contacts._ID));
                        // phoneNumber receives the contact's display name here; it is replaced by
                        // the raw number below only when it is empty.
                        contactDetail.phoneNumber = contactCursor.getString(contactCursor
                                .getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
                    }
                }
                if (id != -1) {
                    // GetPhoneNumbers
                    try (Cursor phoneCursor = ctx.getContentResolver().query(
                            ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                            new String[]{
                                    ContactsContract.CommonDataKinds.Phone._ID,
                                    ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                                    ContactsContract.CommonDataKinds.Phone.NUMBER,
                                    ContactsContract.CommonDataKinds.Phone.TYPE,
                                    ContactsContract.CommonDataKinds.Phone.LABEL,
                                    ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
                                    ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY
                            },
                            ContactsContract.CommonDataKinds.Phone.CONTACT_ID + " = ?",
                            new String[]{String.valueOf(id)}, null)) {

                        // The new list replaces contactDetail.phoneDataList only when the cursor
                        // is non-null; a null cursor keeps whatever SuggestedCallInfo started
                        // with.
                        ArrayList<PhoneData> phoneDataList = new ArrayList<>();
                        if (phoneCursor != null) {
                            // Counted once so each PhoneData can be flagged as the contact's only
                            // number when the count is 1; a contact with two rows gets false on
                            // both.
                            int nbNumbers = phoneCursor.getCount();
                            // getColumnIndexOrThrow throws IllegalArgumentException for a missing
                            // column, and the outer catch then falls back on the local profile.
                            int idCol = phoneCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone._ID);
                            int superPrimaryCol = phoneCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY);
                            int numberCol = phoneCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER);
                            int typeCol = phoneCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE);
                            int labelCol = phoneCursor.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.LABEL);

                            PhoneData curPhoneData;
                            while (phoneCursor.moveToNext()) {
                                long phoneId = phoneCursor.getLong(idCol);
                                int superPrimary = phoneCursor.getInt(superPrimaryCol);
                                String displayNumber = phoneCursor.getString(numberCol);
                                int type = phoneCursor.getInt(typeCol);
                                String label = phoneCursor.getString(labelCol);
                                Resources res = ctx.getResources();
                                CharSequence typeLabel = ContactsContract.CommonDataKinds.Phone.getTypeLabel(res, type, label);

                                // Each number is normalized once, and that one value drives the
                                // blocked check, the date info and the premium lookup.
                                MultiServiceAccount data = numberInfoManager.getNormalizedNumber(displayNumber);
                                boolean blocked = blockManager.isNumberBlocked(data);
                                DateInfo dateInfo = TimeFormatUtil.createDateInfo(data, numberInfoManager.getUserCountry());
                                PremiumNumberInfo premiumNumberInfo = numberInfoManager.getPremiumNumberInfo(data);

                                curPhoneData = new PhoneData(phoneId, superPrimary,
                                        displayNumber, typeLabel.toString(), data.getNumber(), nbNumbers == 1, blocked, dateInfo, premiumNumberInfo);

                                // Rows that PhoneData's equality judges duplicates are kept once,
                                // but the count used for the single-number flag still includes
                                // them.
                                if (!phoneDataList.contains(curPhoneData)) {
                                    phoneDataList.add(curPhoneData);
                                }
                            }
                            contactDetail.phoneDataList = phoneDataList;
                        }
                    }
                }
            } catch (IllegalArgumentException e) {
                // Fall back on the local profile of the number
                ExternalProfileInfo externalProfileInfo = blockManager.findProfileInfo(numberInfoManager.getNormalizedNumber(number));
                // This fallback covers only IllegalArgumentException and acts only when a profile
                // exists; otherwise the fields keep what was set before the exception.
                if (externalProfileInfo != null) {
                    ExternalContactInfo contact = ContactCardUtils.loadContactInfo(ctx, externalProfileInfo.getContactUri());
                    contactDetail.phoneNumber = contact.getDisplayName();
                    contactDetail.phoneDataList = contact.getPhoneNumbers();
                }
            }
        } else {
            // Reverse directory
            ReverseDirectoryInfo rd = numberInfoManager.getReverseDirectoryInfo(numberInfoManager.getNormalizedNumber(number));
            // The reverse-directory name comes first, then a non-empty premium editor; if neither
            // applies, the label stays empty and is replaced below.
            if (rd != null) {
                contactDetail.phoneNumber = rd.getName();
            } else {
                // Premium number
                PremiumNumberInfo premiumNumberInfo = numberInfoManager.getPremiumNumberInfo(numberInfoManager.getNormalizedNumber(number));
                if (premiumNumberInfo != null && !TextUtils.isEmpty(premiumNumberInfo.editor)) {
                    contactDetail.phoneNumber = premiumNumberInfo.editor;
                }
            }
        }

        // Every branch reaches this point, so a number with no match at all is labelled with the
        // number itself.
        if (TextUtils.isEmpty(contactDetail.phoneNumber)) {
            contactDetail.phoneNumber = number;
        }

        // The placeholder entry carries only the raw number, with its id and primary flag at 0 and
        // the other details false or null.
        if (contactDetail.phoneDataList.isEmpty()) {
            contactDetail.phoneDataList.add(new PhoneData(0, 0, number, null, null, false, false, null, null));
        }
        return contactDetail;
    }

    /**
     * Returns true only when it started a RefreshSuggestionsTask. Registering the contacts
     * observer is retried first, so a refresh after permission is granted also starts observing.
     */
    public boolean refreshIfNeeded(Context context) {
        if (!observerRegistered) {
            registerContactObserver(context);
        }
        if (needsUpdate) {
            // The flag is cleared before the task starts, so repeated calls start at most one
            // refresh each time the flag is set.
            needsUpdate = false;
            new RefreshSuggestionsTask(context).execute();
            return true;
        }
        return false;
    }

    /*
     * Try to retrieve the lookup key of the given number from the local contact directory.
     */
    public String lookupLookupKey(Context context, String number) {
        // The number is URL-encoded into the PhoneLookup filter path, and the provider matches it
        // against stored numbers.
        Uri filterUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        try (Cursor contactCursor = context.getContentResolver().query(
                filterUri, new String[]{ContactsContract.PhoneLookup.LOOKUP_KEY}, null, null, null)) {

            // Only the first match is used when several contacts share the number; no match, a
            // null cursor or an IllegalArgumentException all give null.
            if (contactCursor != null && contactCursor.moveToFirst()) {
                return contactCursor.getString(contactCursor.getColumnIndex(ContactsContract.PhoneLookup.LOOKUP_KEY));
            }
        } catch (IllegalArgumentException e) {
            return null;
        }
        return null;
    }
}
