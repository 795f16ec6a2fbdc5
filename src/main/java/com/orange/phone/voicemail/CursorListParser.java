/*
 * Converts the rows of a cursor into a list of parsed items.
 */
package com.orange.phone.voicemail;

import android.database.Cursor;

import java.util.List;

public interface CursorListParser {
    List parseCursor(Cursor cursor);
}
