/*
 * Checks the upgrade from version 1. A fresh database is created through the helper and its schema
 * recorded. The same file is then cut back by dropping the reverse directory and premium number
 * columns and the top spam list table, and marked version 1. Reopening it through the helper runs
 * the upgrade, and the result must match the fresh schema exactly.
 */
package com.orange.phone.database;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.database.sqlite.SQLiteDatabase;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Map;
import java.util.TreeSet;

/**
 * The multiservice database (spam, reverse directory, premium numbers, top spam list).
 */
@RunWith(RobolectricTestRunner.class)
public class MultiserviceDatabaseHelperTest {

    @Test
    public void upgradeFromTheFirstVersionGivesTheTablesOfANewInstall() {
        Application app = ApplicationProvider.getApplicationContext();
        MultiserviceDatabaseHelper helper = MultiserviceDatabaseHelper.getInstance(app);
        String path = helper.getWritableDatabase().getPath();
        helper.close();
        // Deleting the file makes the next getWritableDatabase create the database from scratch,
        // so the reference schema is a new install's.
        SQLiteDatabase.deleteDatabase(new File(path));
        Map<String, TreeSet<String>> fresh = ContactInfoDbHelperTest.schema(helper.getWritableDatabase());
        helper.close();

        // Version 1: the tables without the columns and table added since.
        SQLiteDatabase old = SQLiteDatabase.openDatabase(path, null, SQLiteDatabase.OPEN_READWRITE);
        for (String column : new String[]{ReverseDirectoryColumns.NORMALIZED_CATEGORY, ReverseDirectoryColumns.IS_PERSON,
                ReverseDirectoryColumns.MODIFIED_BY_USER, ReverseDirectoryColumns.IS_CALLER_PRESENTATION,
                ReverseDirectoryColumns.SMALL_PROFILE_IMAGE_URL, ReverseDirectoryColumns.MEDIUM_PROFILE_IMAGE_URL}) {
            old.execSQL("ALTER TABLE " + ReverseDirectoryColumns.TABLE_NAME + " DROP COLUMN " + column);
        }
        old.execSQL("ALTER TABLE premium_number_table DROP COLUMN increment_cost");
        old.execSQL("ALTER TABLE premium_number_table DROP COLUMN type");
        TopSpamListTable.dropTable(old);
        // With user version 1 the helper's next open upgrades from the first version.
        old.setVersion(1);
        old.close();

        // Unlike the contact info test, no table is ignored: the upgrade must recreate every
        // dropped column and the dropped table.
        assertEquals(fresh, ContactInfoDbHelperTest.schema(helper.getWritableDatabase()));
    }
}
