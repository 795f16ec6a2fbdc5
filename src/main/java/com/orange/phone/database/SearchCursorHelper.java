/*
 * Expands contact search results into phone number rows. For each contact it queries the phone
 * table of the same directory and copies each number row into a MatrixCursor laid out as
 * DatabaseHelper.COLUMNS, through the shared DatabaseHelper's fillRow. The contacts cursor must
 * start with SEARCH_PROJECTION's five columns, because they are read by position.
 */
package com.orange.phone.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;

/**
 * Turns the cursors of the contact and directory searches into rows of phone numbers.
 */
public class SearchCursorHelper {

    /**
     * Columns read from the contacts filter URI: one row per contact.
     */
    public static final String[] SEARCH_PROJECTION = {
            Contacts._ID, Contacts.LOOKUP_KEY, Contacts.DISPLAY_NAME,
            Contacts.PHOTO_ID, Contacts.PHOTO_THUMBNAIL_URI};

    /**
     * Columns read from a directory's phone filter URI: already one row per number.
     */
    public static final String[] DIRECTORY_PROJECTION = DatabaseHelper.COLUMNS;

    /**
     * Created on the first getInstance call and then shared; getInstance is synchronized, so two
     * threads cannot both create it.
     */
    private static SearchCursorHelper instance;

    private final DatabaseHelper databaseHelper;

    private SearchCursorHelper(Context context) {
        databaseHelper = DatabaseHelper.getInstance(context);
    }

    public static synchronized SearchCursorHelper getInstance(Context context) {
        if (instance == null) {
            // The application context keeps the shared instance from holding an activity.
            instance = new SearchCursorHelper(context.getApplicationContext());
        }
        return instance;
    }

    public void addRow(ContentValues values, MatrixCursor cursor) {
        databaseHelper.fillRow(values, cursor);
    }

    /**
     * Replaces each contact of the given cursor by one row per phone number of that contact, read
     * from the same directory. A contact without a number keeps one row with no number when
     * keepContactsWithoutNumber is set. The given cursor is closed.
     */
    public Cursor processCursor(Context context, Cursor contacts, long directoryId, boolean keepContactsWithoutNumber) {
        // A null cursor gives null rather than an empty result.
        if (contacts == null) {
            return null;
        }
        MatrixCursor result = new MatrixCursor(DatabaseHelper.COLUMNS);
        // The directory parameter makes each phone query read the directory the contacts came
        // from.
        Uri phonesUri = Phone.CONTENT_URI.buildUpon()
                .appendQueryParameter(ContactsContract.DIRECTORY_PARAM_KEY, String.valueOf(directoryId))
                .build();
        try {
            while (contacts.moveToNext()) {
                // Read by position: column 0 is Contacts._ID in SEARCH_PROJECTION.
                long contactId = contacts.getLong(0);
                int count = 0;
                Cursor phones = context.getContentResolver().query(phonesUri, DatabaseHelper.COLUMNS,
                        Phone.CONTACT_ID + "=?", new String[] { String.valueOf(contactId) }, null);
                if (phones != null) {
                    try {
                        while (phones.moveToNext()) {
                            ContentValues values = new ContentValues();
                            for (int i = 0; i < phones.getColumnCount(); i++) {
                                // Every value is copied as a string, whatever its column type,
                                // under the phone cursor's own column names.
                                values.put(phones.getColumnName(i), phones.getString(i));
                            }
                            addRow(values, result);
                            count++;
                        }
                    } finally {
                        phones.close();
                    }
                }
                // Example: a contact with two numbers gives two rows; one with no number gives a
                // single row with no number, or no row at all when keepContactsWithoutNumber is
                // false.
                if (count == 0 && keepContactsWithoutNumber) {
                    ContentValues values = new ContentValues();
                    values.put(Phone.CONTACT_ID, contactId);
                    values.put(Phone.LOOKUP_KEY, contacts.getString(1));
                    values.put(Phone.DISPLAY_NAME, contacts.getString(2));
                    // Positions 1 to 4 follow SEARCH_PROJECTION: lookup key, name, photo id,
                    // thumbnail uri.
                    values.put(Phone.PHOTO_ID, contacts.getLong(3));
                    values.put(Phone.PHOTO_THUMBNAIL_URI, contacts.getString(4));
                    addRow(values, result);
                }
            }
        } finally {
            // Closed even when a phone query throws.
            contacts.close();
        }
        return result;
    }
}
