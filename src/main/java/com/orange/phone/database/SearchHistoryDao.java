/*
 * Stores and reads past search strings in search_history_table, using the database from
 * ContactInfoDbHelper. createTable defines the schema and must have run before the read and write
 * methods touch the table. saveSearch keeps one row per distinct text by refreshing a matching
 * row's timestamp and inserting only when none matched. loadHistory returns rows newest first by
 * that timestamp. Column names come from SearchHistoryColumns by index, so that array must stay in
 * the order id, text, time.
 */
package com.orange.phone.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

public class SearchHistoryDao {

    private static volatile SearchHistoryDao instance;

    void createTable(SQLiteDatabase database) {
        database.execSQL("CREATE TABLE search_history_table" +
                " (_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "search_text TEXT NOT NULL," +
                "last_time_used LONG);"
        );
    }

    void dropTable(SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS search_history_table");
    }

    /**
     * Lazily builds the single instance on first call; the class has no instance fields, so every
     * call behaves the same whichever instance serves it.
     */
    public static SearchHistoryDao getInstance() {
        if (instance == null) {
            instance = new SearchHistoryDao();
        }
        return instance;
    }

    public List<SearchHistoryEntry> loadHistory(Context context) {
        List<SearchHistoryEntry> spamEntries = new ArrayList<>();
        SQLiteDatabase db = ContactInfoDbHelper.getInstance(context).getReadableDatabase();
        // No selection, grouping or limit, so every row comes back, sorted by last_time_used
        // (columns[2]) from newest to oldest.
        Cursor c = db.query("search_history_table",
                SearchHistoryColumns.columns,
                null,
                null,
                null,
                null,
                SearchHistoryColumns.columns[2] + " DESC");
        // A null cursor yields an empty list rather than null; a non-null cursor is closed once
        // all rows are read.
        if (c != null) {
            while (c.moveToNext()) {
                SearchHistoryEntry entry = readEntry(c);
                spamEntries.add(entry);
            }
            c.close();
        }
        return spamEntries;
    }

    private static SearchHistoryEntry readEntry(Cursor c) {
        // Columns are located by name, so the cursor's column order does not matter; only the
        // names picked by each index do.
        int id = c.getInt(c.getColumnIndex(SearchHistoryColumns.columns[0]));
        String searchText = c.getString(c.getColumnIndex(SearchHistoryColumns.columns[1]));
        long lastTimeUsed = c.getLong(c.getColumnIndex(SearchHistoryColumns.columns[2]));
        return new SearchHistoryEntry(id, searchText, lastTimeUsed);
    }

    public void saveSearch(Context context, String searchText) {
        ContentValues values = new ContentValues();
        values.put(SearchHistoryColumns.columns[1], searchText);
        values.put(SearchHistoryColumns.columns[2], System.currentTimeMillis());

        SQLiteDatabase db = ContactInfoDbHelper.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        try {
            // Update first: if rows with the same text exist, their time is refreshed, so saving
            // "pizza" twice leaves one row carrying the later time. A count of 0 means the text is
            // new, so it is inserted.
            int rowsUpdated = db.update("search_history_table", values,
                    SearchHistoryColumns.columns[1] + "=?",
                    new String[]{searchText});
            if (rowsUpdated == 0) {
                db.insert("search_history_table", null, values);
            }
            // Success is marked only after the update or insert returns; if either throws, this
            // line is skipped and endTransaction rolls the changes back.
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void deleteSearch(Context context, int entryId) {
        SQLiteDatabase db = ContactInfoDbHelper.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        try {
            // Matches on _id passed as a string argument; an id with no row deletes nothing and
            // the transaction still commits.
            db.delete("search_history_table",
                    SearchHistoryColumns.columns[0] + "=?",
                    new String[]{ String.valueOf(entryId) });
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void clearSearchHistory(Context context) {
        SQLiteDatabase db = ContactInfoDbHelper.getInstance(context).getWritableDatabase();
        db.beginTransaction();
        try {
            // A null where-clause removes every row in the table.
            db.delete("search_history_table", null, null);
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

}
