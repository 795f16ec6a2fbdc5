/*
 * Null guards for database cursors: requireCursor raises SQLiteDatabaseCorruptException carrying
 * the query text for a null cursor, and closeCursor closes only non-null ones.
 */
package com.orange.phone.util;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabaseCorruptException;

public final class CursorUtil {
    public static void requireCursor(Cursor cursor, String query) {
        if (cursor == null)
            throw new SQLiteDatabaseCorruptException("Query failed: " + query);
    }

    public static void closeCursor(Cursor cursor) {
        if (cursor != null) {
            cursor.close();
        }
    }
}
