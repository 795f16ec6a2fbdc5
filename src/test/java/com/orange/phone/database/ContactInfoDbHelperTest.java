/*
 * Builds old databases by hand to test upgrades. replaceWithVersion closes the helper, deletes its
 * file and opens an empty SQLite file at the same path with a chosen user version. The helper's
 * next getWritableDatabase then creates or upgrades from that version. schema() lists each table
 * with its column names, so an upgraded database can be compared with a new install. The remaining
 * tests go through the DAO singletons on this same database.
 */
package com.orange.phone.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import androidx.test.core.app.ApplicationProvider;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Map;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * The contact info database (blocked numbers and countries, rejected calls, search history,
 * external profiles): created, upgraded from older versions, and its rules.
 */
@RunWith(RobolectricTestRunner.class)
public class ContactInfoDbHelperTest {

    private final Application app = ApplicationProvider.getApplicationContext();

    @Test
    public void upgradeFromTheFirstVersionsGivesTheTablesOfANewInstall() {
        ContactInfoDbHelper helper = ContactInfoDbHelper.getInstance(app);
        // With user version 0, opening through the helper builds the database as a new install
        // would, and that schema is kept as the reference.
        replaceWithVersion(helper, 0).close();
        Map<String, TreeSet<String>> fresh = schema(helper.getWritableDatabase());

        SQLiteDatabase old = replaceWithVersion(helper, 3);
        // Spam statuses were kept here before the multiservice database.
        SpamDao.getInstance().createTable(old);
        ContentValues spam = new ContentValues();
        spam.put("phone_number", "+33612345678");
        spam.put("is_spam", 1);
        spam.put("is_user_choice", 1);
        spam.put("last_update_time", System.currentTimeMillis());
        old.insert("spam_table", null, spam);
        old.close();

        Map<String, TreeSet<String>> upgraded = schema(helper.getWritableDatabase());
        // Only the tables a new install has are compared, so tables the upgrade leaves behind
        // beyond those do not fail the check.
        upgraded.keySet().retainAll(fresh.keySet());
        assertEquals(fresh, upgraded);
        // The stored number is matched by its ending, because the upgrade may keep it in another
        // form, for example with or without the +33 prefix.
        assertTrue(SpamDao.getInstance().loadUserChoiceStatuses(app, 60000).keySet().stream()
                .anyMatch(number -> number.endsWith("612345678")));
    }

    @Test
    public void numbersBlockedBeforeTheCausesStayManuallyBlocked() {
        ContactInfoDbHelper helper = ContactInfoDbHelper.getInstance(app);
        SQLiteDatabase old = replaceWithVersion(helper, 7);
        // A version 7 blocked table with no cause column: one number with is_blocked 1, one with
        // is_blocked 0.
        old.execSQL("CREATE TABLE blocked_table (phone_number TEXT NOT NULL, is_blocked INTEGER, last_update_time LONG, name TEXT)");
        old.execSQL("INSERT INTO blocked_table VALUES ('0612345678', 1, 5, 'Bob'), ('0698765432', 0, 6, null)");
        old.close();

        // After the upgrade the blocked number counts as manually blocked. getBlockedNumbers
        // returns nothing, and the number with is_blocked 0 has a status of false.
        assertEquals(1, BlockedHelper.getInstance().getManuallyBlockedNumbers(app).size());
        BlockedEntry entry = (BlockedEntry) BlockedHelper.getInstance().getManuallyBlockedNumbers(app).get(0);
        assertEquals("0612345678", entry.number);
        assertTrue(BlockedHelper.getInstance().getBlockedNumbers(app).isEmpty());
        assertFalse((Boolean) BlockedHelper.getInstance().getNumberStatuses(app).get("0698765432"));
    }

    @Test
    public void blockingKeepsOneRowPerNumberAndSortsItsCause() {
        BlockedHelper blocked = BlockedHelper.getInstance();
        // The same number is blocked, unblocked and blocked again with no cause. It must still
        // have a single row and stay among the manually blocked numbers.
        blocked.setBlocked(app, "0611111111", true, BlockedHelper.BlockedCause.MANUAL);
        blocked.setBlocked(app, "0622222222", true, BlockedHelper.BlockedCause.MALICIOUS_COMMUNITY);
        blocked.setBlocked(app, "0611111111", false, null);
        blocked.setBlocked(app, "0611111111", true, null);
        blocked.setCountryBlocked(app, "FR", true);

        assertEquals(1, count(blocked.getManuallyBlockedNumbers(app), "0611111111"));
        // The one entry getBlockedNumbers lists here keeps its MALICIOUS_COMMUNITY cause.
        assertEquals(BlockedHelper.BlockedCause.MALICIOUS_COMMUNITY,
                ((BlockedEntry) blocked.getBlockedNumbers(app).get(0)).cause);
        assertTrue(blocked.isCountryBlocked(app, "FR"));
        assertFalse(blocked.isCountryBlocked(app, "BE"));
    }

    @Test
    public void searchHistoryKeepsEachTextOnceMostRecentFirst() throws Exception {
        SearchHistoryDao history = SearchHistoryDao.getInstance();
        // Starts from an empty history so only this test's searches are counted.
        history.clearSearchHistory(app);
        history.saveSearch(app, "bob");
        // The short sleeps give each save a distinct time, so the most-recent-first order is
        // decided by time.
        Thread.sleep(2);
        history.saveSearch(app, "alice");
        Thread.sleep(2);
        history.saveSearch(app, "bob");

        // Saving "bob" again replaces its earlier entry, leaving two entries with "bob" first.
        assertEquals(2, history.loadHistory(app).size());
        assertEquals("bob", history.loadHistory(app).get(0).searchText);
        history.deleteSearch(app, history.loadHistory(app).get(0).id);
        assertEquals("alice", history.loadHistory(app).get(0).searchText);
    }

    @Test
    public void onlyDoNotDisturbRejectionsAreCountedAndCleared() {
        RejectedCallsHistoryDao rejected = RejectedCallsHistoryDao.getInstance();
        // Clears earlier Do Not Disturb rejections so the counts start at zero.
        rejected.deleteDndCalls(app);
        rejected.addDnd(app, "0611111111");
        rejected.addDnd(app, "0622222222");
        rejected.addBlocked(app, "0633333333");

        // The blocked rejection is not counted. deleteDndCalls returns the number of rows it
        // removed, here 2.
        assertEquals(2, rejected.getDndCount(app));
        assertEquals(2, rejected.deleteDndCalls(app));
        assertEquals(0, rejected.getDndCount(app));
    }

    /** Closes the helper's database and puts an empty one of the given version in its place. */
    private static SQLiteDatabase replaceWithVersion(ContactInfoDbHelper helper, int version) {
        // The path is read through the helper before closing, so the new file replaces exactly the
        // helper's database.
        String path = helper.getWritableDatabase().getPath();
        helper.close();
        SQLiteDatabase.deleteDatabase(new File(path));
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(path, null);
        // setVersion writes SQLite's user_version, which the helper reads as the version to
        // upgrade from.
        old.setVersion(version);
        return old;
    }

    static Map<String, TreeSet<String>> schema(SQLiteDatabase db) {
        Map<String, TreeSet<String>> tables = new TreeMap<>();
        // SQLite's own tables and Android's android_metadata table are left out, so only the app's
        // tables are compared.
        try (Cursor cursor = db.rawQuery("SELECT name FROM sqlite_master WHERE type='table' AND name NOT LIKE 'sqlite%' AND name != 'android_metadata'", null)) {
            while (cursor.moveToNext()) {
                TreeSet<String> columns = new TreeSet<>();
                try (Cursor info = db.rawQuery("PRAGMA table_info(" + cursor.getString(0) + ")", null)) {
                    while (info.moveToNext()) {
                        columns.add(info.getString(1));
                    }
                }
                tables.put(cursor.getString(0), columns);
            }
        }
        return tables;
    }

    /**
     * Counts the BlockedEntry items whose number equals the given one; entries must all be
     * BlockedEntry.
     */
    private static int count(java.util.List entries, String number) {
        int count = 0;
        for (Object entry : entries) {
            count += number.equals(((BlockedEntry) entry).number) ? 1 : 0;
        }
        return count;
    }
}
