/*
 * Deletes a contact in the background, first from the contacts provider and then, when it also
 * matches a SIM entry, from that SIM's phonebook, and finishes the card activity when done. The
 * provider delete is tried by contact id and, if that removes nothing, by the lookup key read for
 * that id. The SIM pass walks every active subscription, compares names with whitespace removed
 * and case ignored, then checks the contact's numbers against the entry's number. The resulting
 * row count is passed to onPostExecute but does not change what happens next.
 */
package com.orange.phone.contact.contactcard;

import android.Manifest;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.AsyncTask;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.orange.phone.contact.ContactInfo;
import com.orange.phone.util.PermissionUtils;

import java.util.List;

/**
 * Task to delete contact.
 */
final class DeleteContactTask extends AsyncTask<ContactInfo, Void, Integer> {

    /**
     * Supplies the content resolver, system services and the contact's phone list, and is the
     * screen closed once the task ends.
     */
    final ContactCardActivity activity;

    DeleteContactTask(ContactCardActivity activity) {
        this.activity = activity;
    }

    @Override
    protected Integer doInBackground(ContactInfo... params) {
        Context context = activity;

        // Only the first argument is used; a null contact skips all work and yields zero, which
        // still finishes the activity.
        ContactInfo contactInfo = params[0];
        if (contactInfo == null) {
            return 0;
        }

        ContentResolver cr = context.getContentResolver();
        // The contact's dataId is used as the Contacts row id, e.g. dataId 42 gives the contacts
        // URI with /42 appended.
        Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactInfo.dataId);
        int deleteCount = cr.delete(uri,null,null);
        // If nothing was deleted, retry through the contact's lookup URI.
        Cursor cursor = null;
        // The delete failed
        if (deleteCount == 0) {
            // Reads the lookup key of the same row, so a lookup URI can be tried when the plain id
            // delete matched nothing.
            cursor = cr.query(ContactsContract.Contacts.CONTENT_URI,
                    new String[]{ContactsContract.Contacts._ID,
                            ContactsContract.Contacts.LOOKUP_KEY},
                    ContactsContract.Contacts._ID + "= ?",
                    new String[]{String.valueOf(contactInfo.dataId)}, null);
            // Query on the contact
            if (cursor != null) {
                // Contact found
                if (cursor.moveToFirst()) {
                    // The lookup-key delete result replaces the zero count from the first try.
                    String lookupKey = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
                    // Run delete
                    deleteCount = cr.delete(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey), null, null);
                }
                // The cursor is closed here whether or not a row was found.
                cursor.close();
            }
        }

        // The SIM pass needs a name to compare and at least one number in the activity's phone
        // list; otherwise only the provider result is returned.
        if (contactInfo.displayName != null && !activity.phoneDataList.isEmpty()) {

            // The SIM must be ready
            if (getTelephonyManager() != null && getTelephonyManager().getSimState() != TelephonyManager.SIM_STATE_READY) {
                return deleteCount;
            }
            // Listing subscriptions needs READ_PHONE_STATE, so without it the SIM pass is skipped.
            if (!PermissionUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
                return deleteCount;
            }

            // delete on SIM
            SubscriptionManager subscriptionManager = SubscriptionManager.from(context);
            List<SubscriptionInfo> subList = subscriptionManager.getActiveSubscriptionInfoList();
            // Set once a SIM entry is deleted; it stops the number loop, the row loop and the
            // subscription loop, so at most one SIM entry is removed.
            boolean isContactDeleted = false;
            if (subList != null && !subList.isEmpty()) {
                // look for the contact on each active SIM
                for (SubscriptionInfo subInfo : subList) {
                    Uri simUri = null;
                    try {
                        try {
                            // Each subscription is queried through its own adn URI built from the
                            // subscription id.
                            simUri = Uri.parse("content://icc/adn/subId/" + "/" + subInfo.getSubscriptionId());
                            cursor = cr.query(simUri, null,
                                    null,
                                    null, null);

                            // The contact is not on the SIM :
                            // continue to look onto the other SIMs
                            if (cursor == null || !cursor.moveToFirst()) {
                                // The finally block still runs on continue, so an opened cursor is
                                // closed before the next SIM.
                                continue;
                            }

                            do {
                                String number = cursor.getString(cursor.getColumnIndex("number"));
                                String name = cursor.getString(cursor.getColumnIndex("name"));

                                // Rows lacking a name or number cannot match; continue inside a
                                // do-while jumps to the loop condition, so the next row is still
                                // read.
                                if (TextUtils.isEmpty(name) || TextUtils.isEmpty(number)) {
                                    continue;
                                }

                                // Both names drop all whitespace before the case-insensitive
                                // compare, so "Ann Lee" matches "annlee".
                                String simName = name.trim().replaceAll("\\s+", "");
                                String contactDisplayName = contactInfo.displayName.trim().replaceAll("\\s+", "");

                                // The contact is on the SIM
                                if (contactDisplayName.equalsIgnoreCase(simName)) {
                                    // Look for one of the contact's numbers matching the SIM entry
                                    for (int i = 0; i < activity.phoneDataList.size() && !isContactDeleted; i++) {
                                        // The display name of each PhoneData is used as the number
                                        // text, as the other tasks in this package also do.
                                        String numToCheck = activity.phoneDataList.get(i).getDisplayName();
                                        // We check if a number of the contact matches the SIM number
                                        if (numToCheck != null && PhoneNumberUtils.compare(numToCheck, number)) {
                                            // The delete selects the row by its stored tag and
                                            // number, and its count replaces the provider count as
                                            // the task result.
                                            deleteCount = cr.delete(simUri, "tag='" + name + "' AND number='" + number + "'", null);
                                            isContactDeleted = true;
                                        }
                                    }
                                }
                            } while (cursor.moveToNext() && !isContactDeleted);
                        } catch (IllegalArgumentException exception) {
                            // The SIM URI is not valid: try the next SIM
                        }
                    } finally {
                        // Runs for every SIM, including after continue and after an
                        // IllegalArgumentException from the query.
                        if (cursor != null && !cursor.isClosed()) {
                            cursor.close();
                        }
                    }
                    // After a deletion the remaining SIMs are not searched.
                    if (isContactDeleted) {
                        break;
                    }
                }
            }
        }
        return deleteCount;
    }

    /**
     * The service is fetched anew on each call, so the SIM check may look it up twice.
     */
    private TelephonyManager getTelephonyManager() {
        return (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
    }

    @Override
    protected void onPostExecute(Integer integer) {
        finishActivity(integer);
    }

    /**
     * Finishes the activity if it is not already finishing or destroyed.
     */
    protected void finishActivity(Integer deleteCount) {
        // The count is ignored: the screen closes whether or not anything was deleted, unless it
        // is already finishing or destroyed.
        if (!activity.isDestroyed() && !activity.isFinishing()) {
            activity.finish();
        }
    }
}
