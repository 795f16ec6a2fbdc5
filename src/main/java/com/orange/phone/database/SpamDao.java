/*
 * Persists spam verdicts per phone number in spam_table, in the database from
 * MultiserviceDatabaseHelper. saveSpamStatus flattens a SpamStatus, including its per-category
 * ratios, into a row keyed by the account's phone number, updating that row or inserting one if
 * none exists; removeSpamStatus deletes it. The two public loaders both run queryStatuses, which
 * keeps only recently updated rows with one user-choice flag and rebuilds SpamStatus objects
 * through readSpamEntry. createTable must have created the table before any of these run.
 */
package com.orange.phone.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.orange.phone.multiservice.MultiServiceAccount;
import com.orange.phone.multiservice.NumberInfoManager;
import com.orange.phone.spam.SpamCategory;
import com.orange.phone.spam.SpamStatus;
import com.orange.phone.spam.SpamTypes;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SpamDao {
    private static volatile SpamDao instance;

    void createTable(SQLiteDatabase database) {
        // main_spam_time stores SpamStatus.mainSpamType. SQLite gives the LONG columns numeric
        // affinity, so the float ratios written to the category_* columns are kept as reals and
        // read back with getFloat.
        database.execSQL("CREATE TABLE spam_table (id INTEGER PRIMARY KEY AUTOINCREMENT, phone_number TEXT NOT NULL,is_spam INTEGER,is_user_choice INTEGER,main_spam_time TEXT,positive_votes INTEGER,negative_votes INTEGER,positive_33700_votes INTEGER,positive_top_appelant INTEGER,positive_stop_secret INTEGER,category_telemarketing LONG,category_scam LONG,category_acceptable LONG,last_update_time LONG);");
    }

    void dropTable(SQLiteDatabase database) {
        database.execSQL("DROP TABLE IF EXISTS spam_table");
    }

    public static SpamDao getInstance() {
        if (instance == null) {
            instance = new SpamDao();
        }
        return instance;
    }

    public Map<String, SpamStatus> loadUserChoiceStatuses(Context context, long threshold) {
        return queryStatuses(context, threshold, true);
    }

    public Map<String, SpamStatus> loadAutomaticStatuses(Context context, long threshold) {
        return queryStatuses(context, threshold, false);
    }

    /**
     * threshold is an age in milliseconds. Only rows whose last_update_time is strictly later than
     * now minus threshold are kept, and only those whose is_user_choice matches queryUserChoice.
     */
    private Map<String, SpamStatus> queryStatuses(Context context, long threshold, boolean queryUserChoice) {
        Map<String, SpamStatus> result = new HashMap();
        // Example: threshold 86400000 at now 1000000000000 gives timeRef 999913600000, so a row
        // updated at 999913600000 itself is excluded.
        long timeRef = System.currentTimeMillis() - threshold;
        SQLiteDatabase db = MultiserviceDatabaseHelper.getInstance(context.getApplicationContext()).getReadableDatabase();
        String[] args = new String[2];
        args[0] = String.valueOf(timeRef);
        // saveSpamStatus stores is_user_choice as 1 or 0, so the two loaders get disjoint sets.
        // The arguments are bound as text, but both compared columns have numeric affinity, so
        // SQLite compares them as numbers.
        args[1] = queryUserChoice ? String.valueOf(1) : String.valueOf(0);
        // try-with-resources closes the cursor on the early return, after the loop, and if a read
        // throws.
        try (Cursor c = db.query("spam_table", SpamTableColumns.columns, "last_update_time > ? AND is_user_choice = ?", args, null, null, null)) {
            // A null cursor gives a null result, while no matching rows give an empty map, so
            // callers must handle both.
            if (c == null) {
                return null;
            }
            // Indexes are resolved once before the loop; a column missing from the cursor makes
            // getColumnIndexOrThrow throw IllegalArgumentException.
            int indexOfIsUserChoice = c.getColumnIndexOrThrow("is_user_choice");
            int indexOfIsSpam = c.getColumnIndexOrThrow("is_spam");
            int indexOfMainSpamTime = c.getColumnIndexOrThrow("main_spam_time");
            int indexOfPositive = c.getColumnIndexOrThrow("positive_votes");
            int indexOfNegative = c.getColumnIndexOrThrow("negative_votes");
            int indexOfPositive33700 = c.getColumnIndexOrThrow("positive_33700_votes");
            int indexOfPositiveTopAppelant = c.getColumnIndexOrThrow("positive_top_appelant");
            int indexOfPositiveStopSecret = c.getColumnIndexOrThrow("positive_stop_secret");
            int indexOfLastUpdate = c.getColumnIndexOrThrow("last_update_time");
            int indexOfCategoryScam = c.getColumnIndexOrThrow("category_scam");
            int indexOfCategoryAcceptable = c.getColumnIndexOrThrow("category_acceptable");
            int indexOfCategoryTelemarketing = c.getColumnIndexOrThrow("category_telemarketing");
            int indexOfPhoneNumber = c.getColumnIndexOrThrow("phone_number");
            while (c.moveToNext()) {
                String normalizedPhoneNumber = c.getString(indexOfPhoneNumber);
                // The map is keyed by phone_number as stored; if two rows share a number, the one
                // read last wins.
                result.put(normalizedPhoneNumber, readSpamEntry(context, normalizedPhoneNumber, c, indexOfIsUserChoice, indexOfIsSpam, indexOfMainSpamTime, indexOfPositive, indexOfNegative, indexOfPositive33700, indexOfPositiveTopAppelant, indexOfPositiveStopSecret, indexOfLastUpdate, indexOfCategoryScam, indexOfCategoryAcceptable, indexOfCategoryTelemarketing));
            }
        }
        return result;
    }

    private SpamStatus readSpamEntry(Context context, String phoneNumber, Cursor c, int indexOfIsUserChoice, int indexOfIsSpam, int indexOfMainSpamTime, int indexOfPositive, int indexOfNegative, int indexOfPositive33700, int indexOfPositiveTopAppelant, int indexOfPositiveStopSecret, int indexOfLastUpdate, int indexOfCategoryScam, int indexOfCategoryAcceptable, int indexOfCategoryTelemarketing) {
        // The SpamStatus receives the number after NumberInfoManager's getNormalizedNumber, while
        // queryStatuses keys the map by the stored string.
        SpamStatus spamStatus = new SpamStatus(context, NumberInfoManager.getInstance(context).getNormalizedNumber(phoneNumber));
        // Only a stored 1 reads as true, and any other value reads as false; the same test applies
        // to is_user_choice.
        spamStatus.isSpam = c.getInt(indexOfIsSpam) == 1;
        spamStatus.userChoice = c.getInt(indexOfIsUserChoice) == 1;
        spamStatus.mainSpamType = c.getString(indexOfMainSpamTime);
        spamStatus.positive = c.getInt(indexOfPositive);
        spamStatus.negative = c.getInt(indexOfNegative);
        spamStatus.positive33700 = c.getInt(indexOfPositive33700);
        spamStatus.positiveTopAppelant = c.getInt(indexOfPositiveTopAppelant);
        spamStatus.positiveStopSecret = c.getInt(indexOfPositiveStopSecret);
        spamStatus.lastUpdateTime = c.getLong(indexOfLastUpdate);
        List<SpamCategory> repartition = new ArrayList();
        float normalizedScamRatio = c.getFloat(indexOfCategoryScam);
        float normalizedAcceptableRatio = c.getFloat(indexOfCategoryAcceptable);
        float normalizedTelemarketingRatio = c.getFloat(indexOfCategoryTelemarketing);
        // Only ratios above zero enter the list, in the fixed order scam (TYPE_NAMES[0]),
        // telemarketing ([1]), acceptable ([2]). Example: scam 0.6, telemarketing 0, acceptable
        // 0.4 gives [TYPE_NAMES[0] 0.6, TYPE_NAMES[2] 0.4].
        if (normalizedScamRatio > 0.0f) {
            SpamCategory entry = new SpamCategory();
            entry.ratio = normalizedScamRatio;
            entry.category = SpamTypes.TYPE_NAMES[0];
            repartition.add(entry);
        }
        if (normalizedTelemarketingRatio > 0.0f) {
            SpamCategory entry2 = new SpamCategory();
            entry2.ratio = normalizedTelemarketingRatio;
            entry2.category = SpamTypes.TYPE_NAMES[1];
            repartition.add(entry2);
        }
        if (normalizedAcceptableRatio > 0.0f) {
            SpamCategory entry3 = new SpamCategory();
            entry3.ratio = normalizedAcceptableRatio;
            entry3.category = SpamTypes.TYPE_NAMES[2];
            repartition.add(entry3);
        }
        // With no positive ratio, spamTypesRepartition keeps whatever value SpamStatus gave it
        // instead of becoming an empty list.
        if (!repartition.isEmpty()) {
            spamStatus.spamTypesRepartition = repartition;
        }
        return spamStatus;
    }

    public void removeSpamStatus(Context context, MultiServiceAccount account) {
        String normalizedPhoneNumber = account.getPhoneNumber();
        String spamStatusDebugString = "Removing spam status for number : " + normalizedPhoneNumber;
        SQLiteDatabase db = MultiserviceDatabaseHelper.getInstance(context.getApplicationContext()).getWritableDatabase();
        db.beginTransaction();
        try {
            // Deletes every row holding this number; the delete is committed only if it returns
            // without throwing.
            db.delete("spam_table", "phone_number=?", new String[]{normalizedPhoneNumber});
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }

    public void saveSpamStatus(Context context, MultiServiceAccount account, SpamStatus spamStatus) {
        String normalizedPhoneNumber = account.getPhoneNumber();
        String spamStatusDebugString = "Persisting spam status for number : " + normalizedPhoneNumber + " : " + spamStatus.toString();
        ContentValues values = new ContentValues();
        values.put("phone_number", normalizedPhoneNumber);
        // Booleans are written as 1 or 0, which is what the == 1 reads in readSpamEntry and the
        // is_user_choice filter in queryStatuses expect.
        values.put("is_spam", Integer.valueOf(spamStatus.isSpam ? 1 : 0));
        values.put("is_user_choice", Integer.valueOf(spamStatus.userChoice ? 1 : 0));
        values.put("main_spam_time", spamStatus.mainSpamType);
        values.put("positive_votes", Integer.valueOf(spamStatus.positive));
        values.put("negative_votes", Integer.valueOf(spamStatus.negative));
        values.put("positive_33700_votes", Integer.valueOf(spamStatus.positive33700));
        values.put("positive_top_appelant", Integer.valueOf(spamStatus.positiveTopAppelant));
        values.put("positive_stop_secret", Integer.valueOf(spamStatus.positiveStopSecret));
        // A null list writes no category columns; an update then leaves those columns at their old
        // values, and an insert leaves them NULL. The same applies to any category absent from a
        // non-null list.
        List<SpamCategory> repartition = spamStatus.spamTypesRepartition;
        if (repartition != null) {
            for (SpamCategory repartitionElement : repartition) {
                // Each element is routed by its parsed type, and a type other than the three falls
                // to default and is not stored. If the list repeats a type, the later put replaces
                // the earlier ratio in values.
                switch (SpamTypes.parseSpamType(repartitionElement.category)) {
                    case SCAM:
                        values.put("category_scam", Float.valueOf(repartitionElement.ratio));
                        break;
                    case TELEMARKETING:
                        values.put("category_telemarketing", Float.valueOf(repartitionElement.ratio));
                        break;
                    case ACCEPTABLE:
                        values.put("category_acceptable", Float.valueOf(repartitionElement.ratio));
                        break;
                    default:
                        break;
                }
            }
        }
        values.put("last_update_time", Long.valueOf(spamStatus.lastUpdateTime));
        SQLiteDatabase db = MultiserviceDatabaseHelper.getInstance(context.getApplicationContext()).getWritableDatabase();
        db.beginTransaction();
        try {
            // update returns the number of rows changed. 0 means no row exists for this number
            // yet, so a new one is inserted within the same transaction.
            if (db.update("spam_table", values, "phone_number=?", new String[]{normalizedPhoneNumber}) == 0) {
                db.insert("spam_table", null, values);
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
    }
}
