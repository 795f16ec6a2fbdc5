/*
 * Reads one contact's details from the Android contacts provider and the call log and turns them
 * into parcelable data lists for the contact card. Emails and postal addresses are returned as
 * lists. The other details come from a single query over the contact's Data rows, are sorted by
 * MIME type and are put on an Intent as extras. Group listings and the call log entries for a set
 * of phone numbers are built separately. Every reader skips a null cursor and adds only items not
 * already in its list, so a list never holds two equal items.
 */
package com.orange.phone.contact.contactcard;

import android.Manifest;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteException;
import android.net.Uri;
import android.provider.CallLog;
import android.provider.ContactsContract;
import android.telecom.PhoneAccountHandle;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.orange.labs.dialler.R;
import com.orange.phone.calllog.CallLogUtils;
import com.orange.phone.contact.ContactGroup;
import com.orange.phone.contact.external.ExternalProviderData;
import com.orange.phone.contact.external.ExternalProviderInfo;
import com.orange.phone.contact.external.ExternalProviderRawElement;
import com.orange.phone.contact.external.ExternalProviderRegistry;
import com.orange.phone.util.CursorUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContactCardLoader {

    /**
     * Columns read by getGroups. Its cursor is read by column name, so the order here does not
     * matter.
     */
    private static final String[] GROUP_PROJECTION = {
            ContactsContract.Groups.ACCOUNT_NAME,
            ContactsContract.Groups.ACCOUNT_TYPE,
            ContactsContract.Groups.DATA_SET,
            ContactsContract.Groups._ID,
            ContactsContract.Groups.TITLE,
            ContactsContract.Groups.SUMMARY_COUNT,
            ContactsContract.Groups.GROUP_IS_READ_ONLY,
            ContactsContract.Groups.SYSTEM_ID,
    };

    /**
     * A null cursor gives an empty list. getTypeLabel returns the stored custom label when the
     * type is TYPE_CUSTOM and a localized name otherwise. Rows equal to one already kept, as
     * decided by EmailData.equals, are dropped.
     */
    static ArrayList<EmailData> getEmails(Context context, long contactId) {
        Cursor emails = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.Email.CONTENT_URI,
                new String[]{ContactsContract.CommonDataKinds.Email.ADDRESS,
                        ContactsContract.CommonDataKinds.Email.TYPE,
                        ContactsContract.CommonDataKinds.Email.LABEL,
                        ContactsContract.CommonDataKinds.Email.CONTACT_ID},
                ContactsContract.CommonDataKinds.Email.CONTACT_ID + " = ?",
                new String[]{String.valueOf(contactId)},
                null);
        ArrayList<EmailData> emailList = new ArrayList<>();
        if (emails != null) {
            while (emails.moveToNext()) {
                String address = emails.getString(emails.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.Email.ADDRESS));
                int type = emails.getInt(emails.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.Email.TYPE));
                String label = emails.getString(emails.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.Email.LABEL));
                String emailTypeLabel = ContactsContract.CommonDataKinds.Email
                        .getTypeLabel(context.getResources(), type, label).toString();

                EmailData emailData = new EmailData(address, emailTypeLabel);
                if (!emailList.contains(emailData)) {
                    emailList.add(emailData);
                }
            }
            // The cursor is closed only after every row has been read.
            emails.close();
        }
        return emailList;
    }

    /**
     * Works the same way as getEmails, but reads formatted postal addresses. A contact with the
     * same address stored twice under the same type label shows it once.
     */
    static ArrayList<LocationData> getPostalAddresses(Context context, long contactId) {
        Cursor addressesCursor = context.getContentResolver().query(
                ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_URI,
                new String[]{
                        ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS,
                        ContactsContract.CommonDataKinds.StructuredPostal.TYPE,
                        ContactsContract.CommonDataKinds.StructuredPostal.LABEL,
                        ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID
                },
                ContactsContract.CommonDataKinds.StructuredPostal.CONTACT_ID + " = ?",
                new String[]{String.valueOf(contactId)},
                null);
        ArrayList<LocationData> addressesList = new ArrayList<>();
        if (addressesCursor != null) {
            while (addressesCursor.moveToNext()) {
                String address = addressesCursor.getString(addressesCursor.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.StructuredPostal.FORMATTED_ADDRESS));
                int type = addressesCursor.getInt(addressesCursor.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.StructuredPostal.TYPE));
                String label = addressesCursor.getString(addressesCursor.getColumnIndexOrThrow(
                        ContactsContract.CommonDataKinds.StructuredPostal.LABEL));
                String addressTypeLabel = ContactsContract.CommonDataKinds.StructuredPostal
                        .getTypeLabel(context.getResources(), type, label).toString();
                LocationData locationData = new LocationData(address, addressTypeLabel);
                if (!addressesList.contains(locationData)) {
                    addressesList.add(locationData);
                }
            }
            addressesCursor.close();
        }
        return addressesList;
    }

    /**
     * Runs one query over all Data rows of the contact and dispatches each row on its MIME type.
     * MIME types known to ExternalProviderRegistry are grouped per provider; website, event, note,
     * organization and group-membership rows fill their own lists. Rows of any other type are
     * ignored. Every list is put on the intent, even when empty, so the receiver always finds each
     * key.
     */
    static void addContactExtras(Intent intent, Context context, long contactId) {
        Cursor contacts = context.getContentResolver().query(
                ContactsContract.Data.CONTENT_URI,
                new String[]{
                        ContactsContract.Data._ID,
                        ContactsContract.Data.DATA4,
                        ContactsContract.Data.DATA1,
                        ContactsContract.Data.DATA3,
                        ContactsContract.RawContacts.ACCOUNT_TYPE,
                        ContactsContract.CommonDataKinds.Website.URL,
                        ContactsContract.CommonDataKinds.Website.LABEL,
                        ContactsContract.CommonDataKinds.Website.TYPE,
                        ContactsContract.CommonDataKinds.Event.TYPE,
                        ContactsContract.CommonDataKinds.Event.LABEL,
                        ContactsContract.CommonDataKinds.Event.START_DATE,
                        ContactsContract.CommonDataKinds.Note.NOTE,
                        ContactsContract.CommonDataKinds.Organization.COMPANY,
                        ContactsContract.CommonDataKinds.Organization.TITLE,
                        ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID,
                        ContactsContract.Data.CONTACT_ID,
                        ContactsContract.Data.MIMETYPE
                },
                ContactsContract.CommonDataKinds.Organization.CONTACT_ID + " = ?",
                new String[]{String.valueOf(contactId)},
                null);

        // The map is keyed by ExternalProviderInfo, so rows with equal provider info (system id,
        // account type, package, MIME type) are merged into one ExternalProviderData.
        Map<ExternalProviderInfo, ExternalProviderData> externalsData = new HashMap<>();
        ArrayList<WebSiteData> webSites = new ArrayList<>();
        ArrayList<DateData> dates = new ArrayList<>();
        ArrayList<NoteData> texts = new ArrayList<>();
        ArrayList<OrganizationData> organizations = new ArrayList<>();
        ArrayList<JobTitleData> titles = new ArrayList<>();
        ArrayList<GroupData> groups = new ArrayList<>();
        // Loaded before the scan so that each group-membership row can be turned from a row id
        // into a title without a query of its own.
        Map<String, String> allGroups = getGroupTitles(context);
        List<String> allMemberGroups = new ArrayList<>();

        ExternalProviderRegistry registry = ExternalProviderRegistry.getInstance();

        if (contacts != null) {
            while (contacts.moveToNext()) {
                String mimetype = contacts.getString(contacts.getColumnIndexOrThrow(
                        ContactsContract.Data.MIMETYPE));

                // Provider MIME types are checked first, so a type the registry supports is never
                // read as a website, event or other built-in kind.
                if (registry.isSupported(mimetype)) {
                    String id = contacts.getString(contacts.getColumnIndexOrThrow(
                            ContactsContract.RawContacts._ID));
                    // The generic DATA4, DATA1 (read through the DISPLAY_NAME constant) and DATA3
                    // columns have no fixed meaning; for provider rows the registry turns them
                    // into the element's display name.
                    String contactSystemId = contacts.getString(contacts.getColumnIndexOrThrow(
                            ContactsContract.Data.DATA4));
                    String data = contacts.getString(contacts.getColumnIndexOrThrow(
                            ContactsContract.CommonDataKinds.StructuredName.DISPLAY_NAME));
                    String dataSet = contacts.getString(contacts.getColumnIndexOrThrow(
                            ContactsContract.Data.DATA3));
                    String accountType = contacts.getString(contacts.getColumnIndexOrThrow(
                            ContactsContract.RawContacts.ACCOUNT_TYPE));

                    ExternalProviderInfo externalProviderInfo = new ExternalProviderInfo(
                            contactSystemId, accountType, registry.getPackageName(mimetype),
                            mimetype);
                    ExternalProviderRawElement externalProviderRawElement =
                            new ExternalProviderRawElement(id,
                                    registry.getDisplayName(data, dataSet, mimetype));

                    // The first row for a provider creates its entry; later rows only add elements
                    // to it.
                    ExternalProviderData externalProviderData =
                            externalsData.get(externalProviderInfo);
                    if (externalProviderData == null) {
                        externalProviderData = new ExternalProviderData(externalProviderInfo);
                        externalsData.put(externalProviderInfo, externalProviderData);
                    }
                    externalProviderData.addElement(externalProviderRawElement);
                } else {
                    if (ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE
                            .equals(mimetype)) {
                        String url = contacts.getString(contacts.getColumnIndexOrThrow(
                                ContactsContract.CommonDataKinds.Website.URL));
                        String label = contacts.getString(contacts.getColumnIndexOrThrow(
                                ContactsContract.CommonDataKinds.Website.LABEL));
                        // A website with no label falls back to the generic website subtitle.
                        if (TextUtils.isEmpty(label)) {
                            label = context.getString(R.string.contactCard_subtitle_website);
                        }
                        WebSiteData webSiteData = new WebSiteData(url, label);
                        if (!webSites.contains(webSiteData)) {
                            webSites.add(webSiteData);
                        }
                    } else if (ContactsContract.CommonDataKinds.Event.CONTENT_ITEM_TYPE
                            .equals(mimetype)) {
                        // Dates without a year are stored with leading dashes, such as "--06-15",
                        // and are cut to "06-15" before display.
                        String date = stripLeadingDashes(contacts.getString(
                                contacts.getColumnIndexOrThrow(
                                        ContactsContract.CommonDataKinds.Event.START_DATE)));
                        int dateType = contacts.getInt(contacts.getColumnIndexOrThrow(
                                ContactsContract.CommonDataKinds.Event.TYPE));
                        // The flag is true for both birthday and anniversary events; all other
                        // event types give false.
                        boolean isBirthDay =
                                ContactsContract.CommonDataKinds.Event.TYPE_BIRTHDAY == dateType
                                        || ContactsContract.CommonDataKinds.Event.TYPE_ANNIVERSARY
                                        == dateType;
                        String label = contacts.getString(contacts.getColumnIndexOrThrow(
                                ContactsContract.CommonDataKinds.Event.LABEL));
                        String eventTypeLabel = ContactsContract.CommonDataKinds.Event
                                .getTypeLabel(context.getResources(), dateType, label).toString();
                        DateData dateData = new DateData(date, eventTypeLabel, isBirthDay);
                        if (!dates.contains(dateData)) {
                            dates.add(dateData);
                        }
                    } else if (ContactsContract.CommonDataKinds.Note.CONTENT_ITEM_TYPE
                            .equals(mimetype)) {
                        String note = contacts.getString(contacts.getColumnIndexOrThrow(
                                ContactsContract.CommonDataKinds.Note.NOTE));
                        // Empty notes are skipped. A note has no subtitle, so its description is
                        // "".
                        if (!TextUtils.isEmpty(note)) {
                            NoteData noteData = new NoteData(note, "");
                            if (!texts.contains(noteData)) {
                                texts.add(noteData);
                            }
                        }
                    } else if (ContactsContract.CommonDataKinds.Organization.CONTENT_ITEM_TYPE
                            .equals(mimetype)) {
                        // One organization row can yield two entries: the company and the job
                        // title, each kept only when it is not empty.
                        String organization = contacts.getString(
                                contacts.getColumnIndexOrThrow(
                                        ContactsContract.CommonDataKinds.Organization.COMPANY));
                        if (!TextUtils.isEmpty(organization)) {
                            OrganizationData organizationData = new OrganizationData(organization,
                                    context.getString(R.string.contactCard_subtitle_company));
                            if (!organizations.contains(organizationData)) {
                                organizations.add(organizationData);
                            }
                        }
                        String title = contacts.getString(contacts.getColumnIndexOrThrow(
                                ContactsContract.CommonDataKinds.Organization.TITLE));
                        if (!TextUtils.isEmpty(title)) {
                            JobTitleData titleData = new JobTitleData(title,
                                    context.getString(R.string.contactCard_subtitle_job_title));
                            if (!titles.contains(titleData)) {
                                titles.add(titleData);
                            }
                        }
                    } else if (ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE
                            .equals(mimetype)) {
                        String groupId = contacts.getString(contacts.getColumnIndexOrThrow(
                                ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID));
                        // Memberships whose group id is missing from the groups table are dropped,
                        // and a title seen twice is listed once.
                        if (allGroups.containsKey(groupId)) {
                            String groupTitle = allGroups.get(groupId);
                            if (!allMemberGroups.contains(groupTitle)) {
                                allMemberGroups.add(groupTitle);
                            }
                        }
                    }
                }
            }
            contacts.close();
        }

        // The HashMap values have no set order, so the order of providers in this extra may differ
        // between calls.
        intent.putParcelableArrayListExtra("contactExternals",
                new ArrayList<>(externalsData.values()));
        intent.putParcelableArrayListExtra("contactWebSites", webSites);
        intent.putParcelableArrayListExtra("contactTexts", texts);
        intent.putParcelableArrayListExtra("contactDates", dates);
        intent.putParcelableArrayListExtra("contactOrganization", organizations);
        intent.putParcelableArrayListExtra("contactTitle", titles);
        // All group titles are joined into one entry, for example "Family, Work". The group list
        // therefore holds at most one item and is empty when the contact belongs to no known
        // group.
        if (!allMemberGroups.isEmpty()) {
            groups.add(new GroupData(TextUtils.join(", ", allMemberGroups),
                    context.getString(R.string.contactCard_subtitle_groups)));
        }
        intent.putParcelableArrayListExtra("contactGroup", groups);
    }

    /**
     * Removes every leading '-': "--06-15" becomes "06-15" and "---" becomes "". Null or empty
     * input is returned as it is.
     */
    private static String stripLeadingDashes(String text) {
        if (!TextUtils.isEmpty(text)) {
            while (text.length() >= 1 && text.startsWith("-")) {
                text = text.substring(1);
            }
        }
        return text;
    }

    /**
     * Maps each group's row id, as a string, to its title for all groups in the provider. Columns
     * are read by position, so the projection order (_ID, then TITLE) must match.
     */
    private static Map<String, String> getGroupTitles(Context context) {
        Cursor groupCursor = context.getContentResolver().query(
                ContactsContract.Groups.CONTENT_URI,
                new String[]{ContactsContract.Groups._ID, ContactsContract.Groups.TITLE},
                null,
                null,
                null);

        Map<String, String> groups = new HashMap<>();
        if (groupCursor != null) {
            while (groupCursor.moveToNext()) {
                groups.put(groupCursor.getString(0), groupCursor.getString(1));
            }
            groupCursor.close();
        }

        return groups;
    }

    /**
     * The result always holds a synthetic "all" group under a fixed id, whether or not the query
     * returns rows. Real groups are added only when they belong to an account, are not deleted,
     * are not auto-add or favorites groups, and have at least one member.
     */
    public static HashMap<String, ContactGroup> getGroups(Context context) {
        HashMap<String, ContactGroup> contactGroups = new HashMap<>();

        ContactGroup allGroup = new ContactGroup();
        allGroup.groupId = "OD_GROUP_ALL_DEFAULT_ID";
        allGroup.title = context.getString(R.string.group_all);

        contactGroups.put(allGroup.groupId, allGroup);

        // CONTENT_SUMMARY_URI is used because it provides SUMMARY_COUNT, the member count that
        // decides which groups are kept.
        Cursor groupCursor = context.getContentResolver().query(
                ContactsContract.Groups.CONTENT_SUMMARY_URI,
                GROUP_PROJECTION,
                ContactsContract.Groups.ACCOUNT_TYPE + " NOT NULL AND "
                        + ContactsContract.Groups.ACCOUNT_NAME +
                        " NOT NULL AND " + ContactsContract.Groups.DELETED + "=0" + " AND " +
                        ContactsContract.Groups.AUTO_ADD + "=0" + " AND " +
                        ContactsContract.Groups.FAVORITES + "=0",
                null,
                null);

        if (groupCursor != null) {
            // Column indexes are looked up once, outside the loop, and reused for every row.
            final int idIndex = groupCursor.getColumnIndex(ContactsContract.Groups._ID);
            final int titleIndex = groupCursor.getColumnIndex(ContactsContract.Groups.TITLE);
            final int readOnlyIndex = groupCursor.getColumnIndex(
                    ContactsContract.Groups.GROUP_IS_READ_ONLY);
            final int accountTypeIndex = groupCursor.getColumnIndex(
                    ContactsContract.Groups.ACCOUNT_TYPE);
            final int countIndex = groupCursor.getColumnIndex(
                    ContactsContract.Groups.SUMMARY_COUNT);
            final int accountNameIndex = groupCursor.getColumnIndex(
                    ContactsContract.Groups.ACCOUNT_NAME);

            while (groupCursor.moveToNext()) {
                ContactGroup group = new ContactGroup();
                group.groupId = groupCursor.getString(idIndex);
                group.title = groupCursor.getString(titleIndex);
                group.visible = groupCursor.getInt(readOnlyIndex) == 1;
                group.memberCount = groupCursor.getInt(countIndex);
                group.accountName = groupCursor.getString(accountNameIndex);

                // Groups with no members are still read but never reach the map.
                if (group.memberCount > 0) {
                    contactGroups.put(group.groupId, group);
                }

                // Set after the put, but on the same object, so the group stored in the map still
                // gets its account type.
                group.accountType = groupCursor.getString(accountTypeIndex);
            }
            groupCursor.close();
        }

        return contactGroups;
    }

    /**
     * A null context, or a missing READ_CALL_LOG permission, gives an empty list. Otherwise the
     * call log is queried once per phone number, and the results are merged, made unique and
     * sorted.
     */
    public static ArrayList<CallData> getCallLogEntries(Context context, List<PhoneData> phoneData) {
        ArrayList<CallData> entryList = new ArrayList<>();
        if (context != null) {
            if (context.checkSelfPermission(Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                return entryList;
            }

            List<PhoneData> remainingPhoneData = new ArrayList<>(phoneData);

            final String[] PROJECTION = new String[]{
                    CallLog.Calls.DATE,
                    CallLog.Calls.DURATION,
                    CallLog.Calls.TYPE,
                    CallLog.Calls.CACHED_NUMBER_TYPE,
                    CallLog.Calls.CACHED_NUMBER_LABEL,
                    CallLog.Calls.CACHED_FORMATTED_NUMBER,
                    CallLog.Calls.PHONE_ACCOUNT_COMPONENT_NAME,
                    CallLog.Calls.PHONE_ACCOUNT_ID,
                    CallLog.Calls.FEATURES
            };

            ContentResolver contentResolver = context.getContentResolver();

            // Bound to the "<> ?" selection so that voicemail entries are left out of every query.
            String[] selectionArgs = new String[]{
                    String.valueOf(CallLog.Calls.VOICEMAIL_TYPE)
            };

            // The number used for the lookup comes from each item's getDisplayName(); when no call
            // row has a cached label, its getPhoneNumber() is used as the label.
            for (PhoneData data : remainingPhoneData) {
                String phoneNumber = data.getDisplayName();

                if (TextUtils.isEmpty(phoneNumber)) {
                    continue;
                }

                // Keeps only diallable characters, so formatting such as spaces or brackets is
                // dropped before the number is put in the filter URI. Numbers with nothing
                // diallable left are skipped.
                String strippedNumber = PhoneNumberUtil.normalizeDiallableCharsOnly((CharSequence) phoneNumber);
                if (TextUtils.isEmpty(strippedNumber)) {
                    continue;
                }

                Cursor cursor = null;

                try {
                    // CONTENT_FILTER_URI with the number appended returns the calls to or from
                    // that number.
                    cursor = contentResolver.query(Uri.withAppendedPath(CallLog.Calls.CONTENT_FILTER_URI, strippedNumber), PROJECTION,
                            CallLog.Calls.TYPE + "<> ?", selectionArgs, null);
                    if (cursor != null) {
                        final int date = cursor.getColumnIndexOrThrow(CallLog.Calls.DATE);
                        final int duration = cursor.getColumnIndexOrThrow(CallLog.Calls.DURATION);
                        final int type = cursor.getColumnIndexOrThrow(CallLog.Calls.TYPE);
                        final int numberType = cursor.getColumnIndexOrThrow(CallLog.Calls.CACHED_NUMBER_TYPE);
                        final int numberLabel = cursor.getColumnIndexOrThrow(CallLog.Calls.CACHED_NUMBER_LABEL);
                        final int accountName = cursor.getColumnIndexOrThrow(CallLog.Calls.PHONE_ACCOUNT_COMPONENT_NAME);
                        final int subIds = cursor.getColumnIndexOrThrow(CallLog.Calls.PHONE_ACCOUNT_ID);
                        final int formattedNumberColumn = cursor.getColumnIndex(CallLog.Calls.CACHED_FORMATTED_NUMBER);
                        final int callFeatures = cursor.getColumnIndex(CallLog.Calls.FEATURES);  // Allow error to be at -1

                        while (cursor.moveToNext()) {
                            long dateValue = cursor.getLong(date);
                            int durationValue = cursor.getInt(duration);
                            int typeValue = cursor.getInt(type);
                            int phoneType = cursor.getInt(numberType);
                            String cachedNumberLabel = cursor.getString(numberLabel);
                            String accountNameValue = cursor.getString(accountName);
                            String accountId = cursor.getString(subIds);
                            PhoneAccountHandle accountHandle = CallLogUtils.buildPhoneAccountHandle(accountNameValue, accountId);
                            // With no cached label, the number itself is passed to getTypeLabel;
                            // it is shown only when the cached type is the custom type.
                            if (TextUtils.isEmpty(cachedNumberLabel)) {
                                cachedNumberLabel = data.getPhoneNumber();
                            }
                            String formattedNumber = cursor.getString(formattedNumberColumn);
                            String numberTypeLabel = ContactsContract.CommonDataKinds.Phone.getTypeLabel(context.getResources(), phoneType, cachedNumberLabel).toString();
                            int features = cursor.getInt(callFeatures);

                            CallData callData = new CallData(phoneNumber, typeValue, dateValue, durationValue, numberTypeLabel, formattedNumber, accountHandle, features);
                            // Two numbers of one contact can match the same call row; equal
                            // CallData objects are kept once.
                            if (!entryList.contains(callData)) {
                                entryList.add(callData);
                            }
                        }
                    }
                } catch (SQLiteException e) {
                    // Skip the remaining entries of this number
                } catch (IllegalArgumentException e) {
                    // Skip the remaining entries of this number
                } finally {
                    // Runs after success or failure, so each number's cursor is released before
                    // the next query.
                    CursorUtil.closeCursor(cursor);
                }
            }
            // Sorts by CallData's natural order, so CallData must be Comparable.
            Collections.sort(entryList);
        }
        return entryList;
    }
}
