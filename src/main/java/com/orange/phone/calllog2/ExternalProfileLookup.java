/*
 * Searches the device's contact directories for a number and returns the first match as an
 * ExternalProfileInfo, or null. findExternalProfile walks the directories from DirectoryLoader and
 * uses isRealDirectory to skip the built-in ones. It queries each remaining directory with a
 * filter URI built from the contact id, which formatForSearch reformats for Exchange directories.
 * The first row that yields a lookup URI wins: the URI is tagged with its directory id, an
 * analytics event is sent and the result is returned.
 */
package com.orange.phone.calllog2;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Directory;

import com.android.contacts.common.list.DirectoryEntry;
import com.android.contacts.common.list.DirectoryLoader;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.contact.ContactId;
import com.orange.phone.multiservice.MultiServiceAccount;
import com.orange.phone.util.CursorUtil;
import com.orange.phone.util.PermissionUtils;

import java.util.List;

public class ExternalProfileLookup {
    /**
     * Only the id, display name and lookup key are read; the id and lookup key together build the
     * contact lookup URI.
     */
    private static final String[] PROJECTION = { Contacts._ID, Contacts.DISPLAY_NAME, Contacts.LOOKUP_KEY };

    /**
     * Returns null without any query when contacts permission is missing; contactId supplies the
     * text searched for, while mca supplies only the number put in the result.
     */
    public static ExternalProfileInfo findExternalProfile(Context context, MultiServiceAccount mca, ContactId contactId) {
        if (!PermissionUtils.hasContactsPermission(context)) {
            return null;
        }

        String log = "Query external Profile for " + mca;

        List<DirectoryEntry> entries = DirectoryLoader.getDirectories(context);

        log = "found " + entries.size() + " external directories ";

        ContentResolver contentResolver = context.getContentResolver();

        for (DirectoryEntry entry : entries) {
            log = "get directory " + entry.getDisplayName() + " type: " + entry.getDirectoryType();
            long directoryId = entry.getId();

            // Only directories whose ids differ from the four built-in ids are queried.
            if (!isRealDirectory(directoryId)) {
                continue;
            }
            Cursor c = null;
            try {

                // Exchange directories receive the number with a space after the plus-slot prefix,
                // as formatForSearch builds it; other directories get the raw string.
                String number = entry.isExchange() ? formatForSearch(contactId) : contactId.toString();
                // The number becomes the filter path segment and the directory parameter routes
                // the query to this directory. The limit allows up to 5 rows, but only the first
                // is read.
                Uri uri = ContactsContract.Contacts.CONTENT_FILTER_URI.buildUpon()
                        .appendQueryParameter(ContactsContract.DIRECTORY_PARAM_KEY, String.valueOf(directoryId))
                        .appendQueryParameter("limit", "5")
                        .appendQueryParameter("remove_duplicate_entries", "true")
                        .appendPath(number)
                        .build();

                String log2 = "Uri that crashes on Samsung : " + uri;

                c = contentResolver.query(uri, PROJECTION, null, null, null, null);

                // A null cursor moves on to the next directory; the finally block still runs.
                if (c == null) {
                    continue;
                }

                log = "found " + c.getCount() + " entries";

                final int idColumnIndex = c.getColumnIndexOrThrow(Contacts._ID);
                final int nameColumnIndex = c.getColumnIndexOrThrow(Contacts.DISPLAY_NAME);
                final int lookupKeyColumnIndex = c.getColumnIndexOrThrow(Contacts.LOOKUP_KEY);

                // Only the first row is considered; if it gives no lookup URI, the loop moves to
                // the next directory instead of trying later rows.
                if (c.moveToNext()) {
                    final long contactId2 = c.getLong(idColumnIndex);
                    final String name = c.getString(nameColumnIndex);
                    final String lookupKey = c.getString(lookupKeyColumnIndex);

                    Uri contactUri = Contacts.getLookupUri(contactId2, lookupKey);
                    // Appending the directory id keeps the lookup URI bound to the directory the
                    // contact came from.
                    if (directoryId != Directory.DEFAULT && contactUri != null) {
                        contactUri = contactUri.buildUpon().appendQueryParameter(
                                ContactsContract.DIRECTORY_PARAM_KEY, String.valueOf(directoryId)).build();
                    }
                    String log3 = "found contact " + name;
                    if (contactUri != null) {
                        Bundle data = new Bundle();
                        data.putString("ext_dir_type", entry.getDirectoryType());
                        data.putString("ext_dir_name", entry.getDisplayName());
                        Analytics.getInstance().trackEvent(context, CoreTag.Event.CALLER_ID_DISPLAYED_FROM_EXT_DIR, data);
                        // The returned number comes from mca, not from the directory row.
                        return new ExternalProfileInfo(name, mca.getNumber(), contactUri);
                    }
                }

            } catch (RuntimeException e) {
            } finally {
                // Runs on every exit from the try, including continue, return and a caught
                // RuntimeException. Each cursor is therefore closed, and an exception in one
                // directory lets the loop go on to the next.
                CursorUtil.closeCursor(c);
            }
        }
        // No directory produced a first row with a lookup URI.
        return null;
    }

    /**
     * Separates the leading "+" prefix from the rest of the number.
     */
    public static String formatForSearch(ContactId contactId) {
        // If the string starts with "+" followed by getSlot(), a space is inserted after that
        // prefix. For example, with a slot of 33 and value +33612345678 the result is "+33
        // 612345678"; otherwise the value is returned unchanged.
        String valueStr = contactId.toString();
        String plusSlot = "+" + contactId.getSlot();
        if (valueStr.indexOf(plusSlot) == 0) {
            return plusSlot + " " + valueStr.substring(plusSlot.length());
        }
        return valueStr;
    }

    /**
     * True only for ids other than the default, local-invisible and the two enterprise built-in
     * directories.
     */
    private static boolean isRealDirectory(long directoryId) {
        return (directoryId != Directory.DEFAULT
                && directoryId != Directory.LOCAL_INVISIBLE
                && directoryId != Directory.ENTERPRISE_DEFAULT
                && directoryId != Directory.ENTERPRISE_LOCAL_INVISIBLE);
    }
}
