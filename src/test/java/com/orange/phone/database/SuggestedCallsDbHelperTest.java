/*
 * Creates suggestedCalls.db at the app's database path with an old user version and hand-made
 * tables. It is then opened through the content provider or through SuggestedCallsDbHelper, so the
 * helper's upgrade runs on it, and the rows that come back are checked.
 */
package com.orange.phone.database;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

/**
 * The suggested calls database, as its provider opens it after an app update.
 */
@RunWith(RobolectricTestRunner.class)
public class SuggestedCallsDbHelperTest {

    private final Application app = ApplicationProvider.getApplicationContext();

    @Test
    public void databaseOfTheFirstVersionIsRebuilt() {
        SQLiteDatabase old = oldDatabase(1);
        // A version 1 table with a single call in it.
        old.execSQL("CREATE TABLE suggested_calls_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, phone_number TEXT, date LONG)");
        old.execSQL("INSERT INTO suggested_calls_table (phone_number, date) VALUES ('0612345678', 1000)");
        old.close();

        try (Cursor calls = app.getContentResolver().query(SuggestedCallsContentProvider.SUGGESTED_CALLS_URI,
                BlockedNumberColumns.columns, null, null, null)) {
            // The query through the provider returns no rows, so the version 1 call is not carried
            // over.
            assertEquals(0, calls.getCount());
        }
    }

    @Test
    public void upcomingCallsOfVersionSixStartAtTheirDate() {
        SQLiteDatabase old = oldDatabase(6);
        old.execSQL("CREATE TABLE suggested_calls_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, phone_number TEXT, date LONG,"
                + " start_date LONG, end_date LONG, weight INTEGER, periodicity LONG, why TEXT, type INTEGER,"
                + " contact_lookup_key TEXT, ignored_until LONG, hidden INTEGER, phone_account_name TEXT, phone_account_id TEXT)");
        old.execSQL("CREATE TABLE removed_frequents_table (_id INTEGER PRIMARY KEY AUTOINCREMENT, phone_number TEXT, date LONG,"
                + " phone_account_id TEXT, phone_account_name TEXT)");
        // Two version 6 calls: one of type 1 and one of type 2, each with its own date.
        old.execSQL("INSERT INTO suggested_calls_table (phone_number, date, type, hidden) VALUES ('0611111111', 1000, 1, 0),"
                + " ('0622222222', 2000, 2, 0)");
        old.close();

        try (Cursor calls = SuggestedCallsDbHelper.getAllCalls(app)) {
            calls.moveToFirst();
            // After the upgrade the type 1 call's start date is taken from its date, 1000, and its
            // type becomes 0. readCall reads the row the cursor is on.
            assertEquals(1000, SuggestedCallsDbHelper.readCall(calls).startDate);
            assertEquals(0, SuggestedCallsDbHelper.readCall(calls).type);
            calls.moveToNext();
            // The type 2 call keeps its type and gets a start date of 0.
            assertEquals(0, SuggestedCallsDbHelper.readCall(calls).startDate);
            assertEquals(2, SuggestedCallsDbHelper.readCall(calls).type);
        }
    }

    /** An empty database of the given version, left by the app before its update. */
    private SQLiteDatabase oldDatabase(int version) {
        File file = app.getDatabasePath("suggestedCalls.db");
        // The databases directory may not exist yet when no database has been opened, so it is
        // created before the file.
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        old.setVersion(version);
        return old;
    }
}
