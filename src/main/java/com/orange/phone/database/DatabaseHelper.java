package com.orange.phone.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.MatrixCursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

/**
 * Writes the rows of the search results: each row takes, for every column of the target cursor,
 * the value stored under that column's name (null when there is none).
 */
public class DatabaseHelper {

    /**
     * Phone columns of a search result row, in the order the search list reads them; the search
     * cursor adds its own directory columns after these.
     */
    public static final String[] COLUMNS = {
            Phone._ID, Phone.TYPE, Phone.LABEL, Phone.NUMBER,
            Phone.CONTACT_ID, Phone.LOOKUP_KEY, Phone.PHOTO_ID,
            Phone.DISPLAY_NAME, Phone.PHOTO_THUMBNAIL_URI,
            Phone.IS_SUPER_PRIMARY};

    private static DatabaseHelper instance;

    private DatabaseHelper() {}

    public static synchronized DatabaseHelper getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseHelper();
        }
        return instance;
    }

    public void fillRow(ContentValues values, MatrixCursor cursor) {
        MatrixCursor.RowBuilder row = cursor.newRow();
        for (String column : cursor.getColumnNames()) {
            row.add(column, values.get(column));
        }
    }
}
