/*
 * Stores call reminders and frequent-contact suggestions in a SQLite database and reads and writes
 * them through SuggestedCallsContentProvider URIs. Static helpers build selection strings, run
 * queries or batches through the ContentResolver, and map rows to CallReminder objects. Account
 * filters depend on the current sphere from SphereManager, and their placeholder strings must be
 * paired with getAccountSelectionArgs output in the same order. Inserts and updates of upcoming
 * reminders (types 0 and 1) also schedule start and end alarms through SuggestedCallManager.
 * Dismissed type 2 rows are recorded in a second table so they can be found again, and entries
 * older than 30 days are pruned whenever getRecentCallDates reads them.
 */
package com.orange.phone.database;

import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.OperationApplicationException;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.os.RemoteException;
import android.provider.BaseColumns;
import android.telecom.PhoneAccountHandle;
import android.text.TextUtils;

import androidx.loader.content.CursorLoader;

import com.orange.phone.calllog.CallLogUtils;
import com.orange.phone.settings.UserSettingsManager;
import com.orange.phone.sphere.SphereManager;
import com.orange.phone.suggestedcalls.CallReminder;
import com.orange.phone.suggestedcalls.RemovedFrequent;
import com.orange.phone.suggestedcalls.SuggestedCallKey;
import com.orange.phone.suggestedcalls.SuggestedCallManager;
import com.orange.phone.suggestedcalls.SuggestedCallNotifier;
import com.orange.phone.util.ContactPhoneUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A helper class to manage database creation and version management.
 */
public class SuggestedCallsDbHelper extends SQLiteOpenHelper {
    private static final String logTag = SuggestedCallsDbHelper.class.getSimpleName();

    private SuggestedCallsDbHelper(Context context, String name, int version) {
        super(context, name, null, version);
    }

    /**
     * Opens "suggestedCalls.db" at schema version 7. Raising this number requires a matching step
     * in onUpgrade, since onUpgrade only runs when the stored version is lower.
     */
    SuggestedCallsDbHelper(Context context) {
        this(context, "suggestedCalls.db", 7);
    }

    /**
     * Delegates the cancellation to the SuggestedCallManager singleton without touching the
     * database.
     */
    void cancelCallReminders(Context context, CallReminder callReminder) {
        SuggestedCallManager.getInstance(context).cancelCallReminder(context, callReminder);
    }

    /**
     * Tells the manager the reminder changed, then drops its pending alarms only for upcoming
     * types (0 or 1), using rowId as the alarm key.
     */
    void updateCallReminders(Context context, CallReminder callReminder) {
        SuggestedCallManager.getInstance(context).onSuggestionUpdated(context, callReminder);

        if (isUpcoming(callReminder)) {
            SuggestedCallManager.getInstance(context).cancelAlarms(context, callReminder.rowId);
        }
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createSuggestedCallsTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Versions below 2 are rebuilt from scratch, so their data is lost. Later steps are
        // bounded below by 2, so they never re-alter the freshly created tables.
        if (oldVersion < 2) {
            // DROP ... IF EXISTS keeps this safe when either table is absent before the rebuild.
            dropTables(db);
            createSuggestedCallsTable(db);
        }
        if (oldVersion == 2) {
            db.execSQL("ALTER TABLE suggested_calls_table ADD COLUMN weight INTEGER DEFAULT 0");
        }

        // removed_frequents_table first appeared at version 4, so only databases at version 2 or 3
        // need it created here.
        if (oldVersion < 4 && oldVersion >= 2) {
            createRemovedFrequentsTable(db);
        }

        if (oldVersion < 5 && oldVersion >= 2) {
            db.execSQL("ALTER TABLE suggested_calls_table ADD COLUMN phone_account_name TEXT");
            db.execSQL("ALTER TABLE suggested_calls_table ADD COLUMN phone_account_id TEXT");
        }

        // A table created by the step above already has the account columns, so only versions 4
        // and 5, which had the table without them, are altered.
        if (oldVersion < 6 && oldVersion >= 4) {
            db.execSQL("ALTER TABLE removed_frequents_table ADD COLUMN phone_account_id TEXT");
            db.execSQL("ALTER TABLE removed_frequents_table ADD COLUMN phone_account_name TEXT");
        }

        // Copies each upcoming row's old date into start_date and folds type 1 into type 0. The
        // update is keyed by _id for each row read from the cursor. A rebuilt table has no date.
        if (oldVersion < 7 && oldVersion >= 2) {
            // Rows of type 2 are left untouched by this migration.
            String frequentSelection = "type IN (0,1)";

            // Migrate existing entries to the new table structure
            Cursor existingEntries = db.query(
                    "suggested_calls_table", new String[]{
                            "_id",
                            "date"
                    }, frequentSelection, null, null, null, null);
            if (existingEntries != null) {
                try {
                    int idColumn = existingEntries.getColumnIndex("_id");
                    int dateColumn = existingEntries.getColumnIndex("date");
                    while (existingEntries.moveToNext()) {
                        int id = existingEntries.getInt(idColumn);
                        long date = existingEntries.getLong(dateColumn);

                        ContentValues cv = new ContentValues();
                        cv.put("start_date", date);
                        cv.put("type", 0);
                        // The id is concatenated as an integer literal, so no selection arguments
                        // are needed.
                        db.update("suggested_calls_table", cv, "_id=" + id, null);
                    }
                } finally {
                    // Closing in finally releases the cursor even if an update throws in the
                    // middle of the loop.
                    existingEntries.close();
                }
            }
        }
    }

    /**
     * Called only for very old versions before recreating the tables, so any stored reminders and
     * removed frequents are discarded.
     */
    private void dropTables(SQLiteDatabase db) {
        db.execSQL("DROP TABLE IF EXISTS suggested_calls_table");
        db.execSQL("DROP TABLE IF EXISTS removed_frequents_table");
    }

    /**
     * start_date and end_date hold epoch milliseconds, as compared with System.currentTimeMillis
     * elsewhere; hidden holds 1 or 0 as written by insertCall and updateCall.
     */
    private void createSuggestedCallsTable(SQLiteDatabase db) {
        final String sql =
                "CREATE TABLE suggested_calls_table (" +
                        "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                        "phone_number TEXT," +
                        "start_date LONG," +
                        "end_date LONG," +
                        "weight INTEGER," +
                        "periodicity LONG," +
                        "why TEXT," +
                        "type INTEGER," +
                        "contact_lookup_key TEXT," +
                        "ignored_until LONG," +
                        "hidden INTEGER, " +
                        "phone_account_name TEXT," +
                        "phone_account_id TEXT" +
                        ");";
        db.execSQL(sql);
        createRemovedFrequentsTable(db);
    }

    /**
     * Each row is one dismissed suggestion per phone account, with date in epoch milliseconds;
     * saveRemovedFrequent keeps at most one row per number, account id and account name.
     */
    private void createRemovedFrequentsTable(SQLiteDatabase db) {
        final String sql = "CREATE TABLE removed_frequents_table (" +
                "_id INTEGER PRIMARY KEY AUTOINCREMENT," +
                "phone_number TEXT," +
                "date LONG," +
                "phone_account_id TEXT," +
                "phone_account_name TEXT" +
                ");";
        db.execSQL(sql);
    }

    /**
     * Types 0 and 1 are the upcoming reminders that own start and end alarms; type 2 rows are
     * suggestions with no alarms.
     */
    public static boolean isUpcoming(CallReminder callReminder) {
        return callReminder.type == 1 ||
                callReminder.type == 0;
    }

    /**
     * Returns hidden rows too, ordered so that the earliest start_date comes first; the caller
     * must close the cursor.
     */
    public static Cursor getUpcomingCalls(Context context) {
        String selection = "type IN (0,1)";

        return context.getContentResolver().query(SuggestedCallsContentProvider.SUGGESTED_CALLS_URI,
                BlockedNumberColumns.columns, selection, null, "start_date ASC");
    }

    public static Cursor getTypeTwoCalls(Context context) {
        String selection = "type=2";
        return queryCallsWithSelection(context, selection);
    }

    /**
     * Builds a map from number and account key to the date a suggestion was dismissed. Rows older
     * than 30 days (30 × 86,400,000 = 2,592,000,000 ms) are deleted from the provider while being
     * read, so each call also prunes the table. If two rows share a key, the later one read
     * overwrites the earlier date.
     */
    public static HashMap getRecentCallDates(Context context) {
        HashMap recentCallsDate = new HashMap();
        try (Cursor cursor = context.getContentResolver().
                query(SuggestedCallsContentProvider.REMOVED_FREQUENTS_URI,
                        null,
                        null,
                        null,
                        null)) {
            long currentTime = System.currentTimeMillis();
            if (cursor != null) {
                int phoneNumberIndex = cursor.getColumnIndex("phone_number");
                int phoneAccountIdIndex = cursor.getColumnIndex("phone_account_id");
                int phoneAccountNameIndex = cursor.getColumnIndex("phone_account_name");
                while (cursor.moveToNext()) {
                    // The date index is looked up on each row, unlike the three indexes resolved
                    // before the loop.
                    long date = cursor.getLong(cursor.getColumnIndex("date"));
                    // throw away entries older than 30 days
                    if (currentTime - date > 1000L * 60 * 60 * 24 * 30) {
                        long id = cursor.getLong(cursor.getColumnIndex("_id"));
                        // Deleting while the cursor is open does not alter the rows this cursor
                        // already holds in its result set.
                        deleteRemovedFrequent(context, id);
                    } else {
                        String phoneNumber = cursor.getString(phoneNumberIndex);
                        String phoneAccountId = cursor.getString(phoneAccountIdIndex);
                        String phoneAccountName = cursor.getString(phoneAccountNameIndex);
                        SuggestedCallKey key = new SuggestedCallKey(phoneNumber, phoneAccountName,
                                phoneAccountId);
                        recentCallsDate.put(key, date);
                    }
                }
            }
        }
        return recentCallsDate;
    }

    /**
     * A null selection returns every row of every type, hidden or not.
     */
    public static Cursor getAllCalls(Context context) {
        return queryCallsWithSelection(context, null);
    }

    /**
     * Selects visible upcoming rows for the current sphere. For the default or SIM1 sphere, rows
     * with no account (phone_account_name NULL) are also counted as belonging to it.
     */
    private static Cursor getCallsForDefaultAccount(Context context) {
        ArrayList<String> selectionArgs = new ArrayList<>();
        String currentSphere = SphereManager.getInstance().getId2();
        String selection = buildAccountFilter(currentSphere,
                SphereManager.isDefaultOrSim1(currentSphere));

        if (!TextUtils.isEmpty(selection)) {
            // Arguments are added only when the filter has placeholders; an empty filter means the
            // sphere lookup found no accounts to match.
            Collections.addAll(selectionArgs, getAccountSelectionArgs(currentSphere));
        }
        return queryCalls(context, selection, selectionArgs);
    }

    /**
     * Selects the complement of the current sphere's rows by wrapping its account filter in NOT.
     * The null-account flag is inverted here, so a non-default sphere puts the NULL check inside
     * the NOT and excludes account-less rows, which belong to the default sphere.
     */
    private static Cursor getCallsForOtherAccounts(Context context) {
        ArrayList<String> selectionArgs = new ArrayList<>();
        StringBuilder selection = new StringBuilder();
        String currentSphere = SphereManager.getInstance().getId2();
        String innerSelection = buildAccountFilter(currentSphere,
                !SphereManager.isDefaultOrSim1(currentSphere));

        if (!TextUtils.isEmpty(innerSelection)) {
            selection.append("(");
            selection.append("NOT ");
            selection.append(innerSelection);
            selection.append(")");

            Collections.addAll(selectionArgs, getAccountSelectionArgs(currentSphere));
        }

        return queryCalls(context, selection.toString(), selectionArgs);
    }

    /**
     * Passes an empty selection so queryCalls adds only its base filter, counting every visible
     * upcoming reminder regardless of account.
     */
    public static int getCallCount(Context context) {
        int count = 0;
        try (Cursor cursor = queryCalls(context, "", new ArrayList<>())) {
            if (cursor != null) {
                count = cursor.getCount();
            }
        }

        return count;
    }

    public static int getDefaultAccountCallCount(Context context) {
        int count = 0;
        try (Cursor cursor = getCallsForDefaultAccount(context)) {
            if (cursor != null) {
                count = cursor.getCount();
            }
        }

        return count;
    }

    public static int getOtherAccountCallCount(Context context) {
        int count = 0;
        try (Cursor cursor = getCallsForOtherAccounts(context)) {
            if (cursor != null) {
                count = cursor.getCount();
            }
        }

        return count;
    }

    /**
     * Counts visible upcoming reminders per sphere id. Each row's account name and id are turned
     * into a handle, resolved to its sphere, and that sphere's id2 is used as the key. For
     * example, three rows where two resolve to sphere A give {A=2, B=1}.
     */
    public static Map getCallCountsByAccount(Context context) {
        Map callCountsByAccounts = new HashMap();
        try (Cursor cursor = context.getContentResolver().query(
                SuggestedCallsContentProvider.SUGGESTED_CALLS_URI, BlockedNumberColumns.columns,
                "hidden=0 AND type IN (0,1)",
                null, null)) {
            if (cursor != null) {
                while (cursor.moveToNext()) {
                    CallReminder callReminder = readCall(cursor);
                    String currentSphere = SphereManager.getInstance().getSphereForHandle(
                            CallLogUtils.buildPhoneAccountHandle(callReminder.phoneAccountHandleName,
                                    callReminder.phoneAccountHandleId)).getId2();

                    // The first row for a sphere stores 1; later rows unbox the stored Integer and
                    // add one.
                    if (callCountsByAccounts.containsKey(currentSphere)) {
                        int newCount = (int) callCountsByAccounts.get(currentSphere) + 1;
                        callCountsByAccounts.put(currentSphere, newCount);
                    } else {
                        callCountsByAccounts.put(currentSphere, 1);
                    }
                }
            }
        }
        return callCountsByAccounts;
    }

    private static Cursor queryCallsWithSelection(Context context, String selection) {
        return context.getContentResolver().query(
                SuggestedCallsContentProvider.SUGGESTED_CALLS_URI, BlockedNumberColumns.columns, selection,
                null, null);
    }

    /**
     * Puts upcoming types 0 and 1 before every other type, then orders by weight and start date
     * descending, with ROWID as a final tie-break. The trailing LIMIT 20 travels inside the
     * sort-order text and relies on the provider passing that text through to SQLite.
     */
    private static String getSortOrder() {
        return "CASE type WHEN 0 THEN 0 WHEN 1 THEN 0 ELSE 1 END ASC, "
                + "weight DESC, "
                + "start_date DESC, "
                + "ROWID LIMIT 20";
    }

    /**
     * Adds "hidden=0 AND type IN (0,1)" to any caller filter. A non-empty selection is joined with
     * " AND ", and an empty one leaves only the base filter. Callers pass a non-null selection and
     * the arguments for its placeholders.
     */
    private static Cursor queryCalls(Context context, String selection,
                                     List<String> selectionArgs) {
        if (!TextUtils.isEmpty(selection)) {
            selection = selection + " AND ";
        }
        return context.getContentResolver().query(
                SuggestedCallsContentProvider.SUGGESTED_CALLS_URI,
                BlockedNumberColumns.columns,
                selection + "hidden=0 AND type IN (0,1)",
                selectionArgs.toArray(new String[0]), null);
    }

    /**
     * Loader over all upcoming reminders, hidden ones included, across every account, using the
     * shared type-first sort order.
     */
    public static CursorLoader createCallsLoader(Context context) {
        return new CursorLoader(context,
                SuggestedCallsContentProvider.SUGGESTED_CALLS_URI,
                BlockedNumberColumns.columns,
                "type IN (0,1)", null, getSortOrder());
    }

    /**
     * Loader for the visible list. It always drops hidden rows, drops type 2 suggestions when the
     * user setting turns them off, and adds the current sphere's account filter. Account-less rows
     * are kept for the default or SIM1 sphere.
     */
    public static CursorLoader createVisibleCallsLoader(Context context) {
        StringBuilder selection = new StringBuilder();
        List<String> selectionArgs = new ArrayList<>();

        selection.append("hidden=0");

        if (!UserSettingsManager.getInstance().isSuggestedCallsDisplayed()) {
            selection.append(" AND ");
            selection.append("type");
            selection.append(" <> ");
            selection.append(2);
        }

        String currentSphere = SphereManager.getInstance().getId2();
        String innerSelection = buildAccountFilter(currentSphere,
                SphereManager.isDefaultOrSim1(currentSphere));

        if (!TextUtils.isEmpty(innerSelection)) {
            selection.append(" AND (").append(innerSelection).append(")");
            // The account arguments are the only selection arguments here, so their order matches
            // the placeholders built by buildAccountFilter.
            Collections.addAll(selectionArgs, getAccountSelectionArgs(currentSphere));
        }

        return new CursorLoader(context,
                SuggestedCallsContentProvider.SUGGESTED_CALLS_URI,
                BlockedNumberColumns.columns,
                selection.toString(),
                selectionArgs.toArray(new String[0]), getSortOrder());
    }

    /**
     * Uses a null projection to get all columns and returns the first match, or null when no row
     * has that id or the query returns no cursor.
     */
    public static CallReminder getCallById(Context context, long id) {
        try (Cursor c = context.getContentResolver()
                .query(SuggestedCallsContentProvider.SUGGESTED_CALLS_URI,
                        null, BaseColumns._ID + "=" + id, null, null)) {

            if (c != null && c.moveToFirst()) {
                return readCall(c);
            }
        }
        return null;
    }

    /**
     * Reads the eleven fields CallReminder takes by column name, so the cursor must have been
     * queried with a projection that contains all of them. Any positive hidden value counts as
     * hidden.
     */
    public static CallReminder readCall(Cursor cursor) {
        long id = cursor.getLong(cursor.getColumnIndex("_id"));
        String phoneNumber = cursor.getString(cursor.getColumnIndex("phone_number"));
        String contactLookupKey = cursor.getString(cursor.getColumnIndex("contact_lookup_key"));
        long startDate = cursor.getLong(cursor.getColumnIndex("start_date"));
        long endDate = cursor.getLong(cursor.getColumnIndex("end_date"));
        int weight = cursor.getInt(cursor.getColumnIndex("weight"));
        String why = cursor.getString(cursor.getColumnIndex("why"));
        int type = cursor.getInt(cursor.getColumnIndex("type"));
        boolean hidden = cursor.getInt(cursor.getColumnIndex("hidden")) > 0;
        String phoneAccountName = cursor.getString(cursor.getColumnIndex("phone_account_name"));
        String phoneAccountId = cursor.getString(cursor.getColumnIndex("phone_account_id"));
        return new CallReminder(id, phoneNumber, contactLookupKey, startDate, endDate, weight, why, type, hidden, phoneAccountName, phoneAccountId);
    }

    /**
     * Writes the reminder, then, for upcoming types, schedules alarms keyed by the new row id
     * parsed from the returned URI. Only times still in the future get an alarm. For example, a
     * start two minutes ago and an end in an hour schedule just the end alarm. When the insert
     * returns null, no alarm is scheduled.
     */
    public static Uri insertCall(Context context, CallReminder c) {
        ContentValues cv = new ContentValues();
        cv.put("phone_number", c.number);
        cv.put("contact_lookup_key", c.contactLookupKey);
        cv.put("start_date", c.startDate);
        cv.put("end_date", c.endDate);
        cv.put("weight", c.weight);
        cv.put("why", c.why);
        cv.put("type", c.type);
        cv.put("hidden", c.hidden ? 1 : 0);
        cv.put("phone_account_name", c.phoneAccountHandleName);
        cv.put("phone_account_id", c.phoneAccountHandleId);
        Uri uri = context.getContentResolver().insert(SuggestedCallsContentProvider.SUGGESTED_CALLS_URI, cv);

        if (isUpcoming(c)) {
            if (uri != null) {
                long id = ContentUris.parseId(uri);
                long now = System.currentTimeMillis();
                if (now < c.startDate) {
                    SuggestedCallManager.getInstance(context).scheduleStartAlarm(context, id, c.startDate);
                }

                if (now < c.endDate) {
                    SuggestedCallManager.getInstance(context).scheduleEndAlarm(context, id, c.endDate);
                }
            }
        }
        return uri;
    }

    /**
     * Overwrites every column of the row matching c.rowId. For upcoming types it cancels that
     * row's alarms before rescheduling, so moved times never leave stale alarms behind. The
     * rescheduling happens even when the update count is 0.
     */
    public static int updateCall(Context context, CallReminder c) {
        ContentValues cv = new ContentValues();
        cv.put("phone_number", c.number);
        cv.put("contact_lookup_key", c.contactLookupKey);
        cv.put("start_date", c.startDate);
        cv.put("end_date", c.endDate);
        cv.put("weight", c.weight);
        cv.put("why", c.why);
        cv.put("type", c.type);
        cv.put("hidden", c.hidden ? 1 : 0);
        cv.put("phone_account_name", c.phoneAccountHandleName);
        cv.put("phone_account_id", c.phoneAccountHandleId);
        int count = context.getContentResolver().update(SuggestedCallsContentProvider.SUGGESTED_CALLS_URI,
                cv, BaseColumns._ID + "=" + c.rowId, null);
        if (isUpcoming(c)) {
            SuggestedCallManager.getInstance(context).cancelAlarms(context, c.rowId);

            long now = System.currentTimeMillis();
            if (now < c.startDate) {
                SuggestedCallManager.getInstance(context).scheduleStartAlarm(context, c.rowId, c.startDate);
            }

            if (now < c.endDate) {
                SuggestedCallManager.getInstance(context).scheduleEndAlarm(context, c.rowId, c.endDate);
            }
        }
        return count;
    }

    /**
     * The row is read before it is deleted because its type decides what happens next. A dismissed
     * type 2 suggestion is recorded once per account of the named sphere with the current time,
     * then the notifier is refreshed. Returns the number of rows deleted.
     */
    public static int dismissCall(Context context, long id, String currentSphere) {
        CallReminder c = getCallById(context, id);
        int res = deleteCallById(context, id);

        if (c != null && c.type == 2) {
            // save the removed frequent for each account of the sphere
            List<PhoneAccountHandle> accounts = SphereManager.getInstance().getSphereByName(currentSphere).getAccounts();
            for (PhoneAccountHandle account : accounts) {
                saveRemovedFrequent(context, c.number, System.currentTimeMillis(),
                        account.getId(), account.getComponentName().flattenToShortString());
            }
            SuggestedCallNotifier.refresh(context, null);
        }

        return res;
    }

    /**
     * Finds upcoming reminders whose stored number contains the E.164 form of number, limited to
     * the given sphere's accounts, earliest start first.
     */
    public static List getCallsForNumber(Context context, String number, String currentSphere) {
        List callReminders = new ArrayList<>();
        String callLookupKey = ContactPhoneUtils.formatToE164(context, number);
        List<String> selectionArgs = new ArrayList<>();
        // Wrapping the number in % makes LIKE match it anywhere in the stored number, so a stored
        // number with a prefix or suffix still matches.
        selectionArgs.add("%" + callLookupKey + "%");
        String selection = "phone_number LIKE ? AND type IN (0,1)";

        String innerSelection = buildAccountFilter(currentSphere,
                SphereManager.isDefaultOrSim1(currentSphere));

        if (!TextUtils.isEmpty(innerSelection)) {
            selection += " AND (" + innerSelection + ")";
            // Account arguments follow the number argument because the LIKE placeholder comes
            // first in the selection.
            Collections.addAll(selectionArgs, getAccountSelectionArgs(currentSphere));
        }

        try (Cursor c = context.getContentResolver().query(
                SuggestedCallsContentProvider.SUGGESTED_CALLS_URI,
                null, selection, selectionArgs.toArray(new String[0]), "start_date ASC")) {
            if (c != null) {
                while (c.moveToNext()) {
                    callReminders.add(readCall(c));
                }
            }
        }
        return callReminders;
    }

    /**
     * Loads and maps every matching row only to count them.
     */
    public static int countCallsForNumber(Context context, String number, String currentSphere) {
        return getCallsForNumber(context, number, currentSphere).size();
    }

    /**
     * Deletes only upcoming reminders for the number whose start time has already passed; future
     * ones stay. The current time is written into the SQL as a literal, while the number goes
     * through a bound LIKE argument.
     */
    public static int deleteCallsForNumber(Context context, String number) {
        String callLookupKey = ContactPhoneUtils.formatToE164(context, number);
        String selection = "type IN (0,1) AND phone_number LIKE ? AND start_date<"
                + System.currentTimeMillis();
        int count = context.getContentResolver().delete(SuggestedCallsContentProvider.SUGGESTED_CALLS_URI,
                selection, new String[]{"%" + callLookupKey + "%"});
        return count;
    }

    /**
     * Removes the calls of the given type and inserts the new ones (at most 20) in one batch.
     *
     * @return the number of applied operations, or -1 if the batch failed
     */
    public static int replaceCallsOfType(Context context, int type, List<CallReminder> newCallReminders) {
        for (CallReminder cr: newCallReminders) {
            cr.toString();
        }
        // Caps the inserts at 20 while still deleting every existing row of the type.
        final int newSugCallCount = Math.min(newCallReminders.size(), 20);
        ArrayList<ContentProviderOperation> operations = new ArrayList<>();

        // The delete is added first, so within the batch the old rows of this type are removed
        // before the new ones are written.
        operations.add(ContentProviderOperation
                .newDelete(SuggestedCallsContentProvider.SUGGESTED_CALLS_URI)
                .withSelection("type=?",
                        new String[]{String.valueOf(type)}).build());

        for (int i = 0; i < newSugCallCount; i++) {
            CallReminder cr = newCallReminders.get(i);
            ContentProviderOperation.Builder operationBuilder =
                    ContentProviderOperation.newInsert(SuggestedCallsContentProvider.SUGGESTED_CALLS_URI);

            ContentValues cv = new ContentValues();

            cv.put("phone_number", cr.number);
            cv.put("contact_lookup_key", cr.contactLookupKey);
            cv.put("start_date", cr.startDate);
            cv.put("end_date", cr.endDate);
            cv.put("weight", cr.weight);
            cv.put("why", cr.why);
            // Each inserted row takes its own cr.type, which may differ from the type argument
            // used by the delete.
            cv.put("type", cr.type);
            cv.put("hidden", cr.hidden ? 1 : 0);
            cv.put("phone_account_name", cr.phoneAccountHandleName);
            cv.put("phone_account_id", cr.phoneAccountHandleId);

            operationBuilder.withValues(cv);

            operations.add(operationBuilder.build());
        }
        try {
            ContentProviderResult[] results =  context.getContentResolver().
                    applyBatch(SuggestedCallsContentProvider.SUGGESTED_CALLS_URI
                            .getAuthority(), operations);
            // One result per operation, so 25 new reminders give one delete plus 20 inserts, and
            // the method returns 21. Alarms are not scheduled for rows inserted here.
            return results.length;
        } catch (OperationApplicationException | RemoteException ex) {
        }

        return -1;
    }

    /**
     * Removes the row only; any alarms for it are left as they are.
     */
    public static int deleteCallById(Context context, long id) {
        int count = context.getContentResolver().delete(SuggestedCallsContentProvider.SUGGESTED_CALLS_URI,
                BaseColumns._ID + "=" + id, null);
        return count;
    }

    /**
     * Requires an exact match on number, account id and account name, and returns the first
     * matching row, or null when none exists.
     */
    private static RemovedFrequent findRemovedFrequent(Context context, String phoneNumber, String
            accountId, String accountName) {
        try (Cursor cursor = context.getContentResolver().query(
                SuggestedCallsContentProvider.REMOVED_FREQUENTS_URI,
                null,
                "phone_number=? AND phone_account_id=? AND phone_account_name=?",
                new String[]{phoneNumber, accountId, accountName},
                null)) {
            if (cursor != null && cursor.moveToFirst()) {
                long id = cursor.getLong(cursor.getColumnIndex("_id"));
                long date = cursor.getLong(cursor.getColumnIndex("date"));
                return new RemovedFrequent(id, phoneNumber, date, accountId, accountName);
            }
        }

        return null;
    }

    /**
     * Upsert keyed by number and account. A new key inserts a row, and an existing key has its
     * date and fields overwritten in place, keeping one row per key.
     */
    private static void saveRemovedFrequent(Context context, String phoneNumber, long date,
                                            String accountId, String accountName) {
        RemovedFrequent removedFrequent = findRemovedFrequent(context, phoneNumber, accountId,
                accountName);
        ContentValues cv = new ContentValues();
        cv.put("phone_number", phoneNumber);
        cv.put("date", date);
        cv.put("phone_account_id", accountId);
        cv.put("phone_account_name", accountName);

        if (removedFrequent == null) {
            context.getContentResolver().insert(SuggestedCallsContentProvider.REMOVED_FREQUENTS_URI, cv);
        } else {
            context.getContentResolver().update(SuggestedCallsContentProvider.REMOVED_FREQUENTS_URI,
                    cv, BaseColumns._ID + "=" + removedFrequent.rowId, null);
        }
    }

    private static int deleteRemovedFrequent(Context context, long id) {
        int count = context.getContentResolver().delete(SuggestedCallsContentProvider.REMOVED_FREQUENTS_URI,
                BaseColumns._ID + "=" + id, null);
        return count;
    }

    /**
     * For the default or SIM1 sphere it builds an exclusion of every other sphere's accounts; for
     * any other sphere it builds an inclusion of that sphere's own accounts. When incudeNull is
     * set and the filter is non-empty, it ORs in account-less rows. An empty result means no
     * filter.
     */
    private static String buildAccountFilter(String currentSphere,
                                             boolean incudeNull) {
        StringBuilder innerSelection = SphereManager.isDefaultOrSim1(currentSphere) ?
                buildExcludeAccountSelection(currentSphere) : buildAccountSelection(currentSphere);

        if (!TextUtils.isEmpty(innerSelection) && incudeNull) {
            StringBuilder selection = new StringBuilder();
            selection.append("(");
            selection.append(innerSelection);
            selection.append(" OR ");
            selection.append("phone_account_name");
            selection.append(" IS NULL");
            selection.append(")");
            return selection.toString();
        }

        return innerSelection.toString();
    }

    /**
     * Returns two arguments per account, the flattened component name and then the id, in the same
     * account order and pairing as the placeholders built by buildExcludeAccountSelection or
     * buildAccountSelection. For example, two accounts give four arguments: name1, id1, name2,
     * id2.
     */
    private static String[] getAccountSelectionArgs(String currentSphere) {
        final SphereManager sphereManager = SphereManager.getInstance();
        List<PhoneAccountHandle> accounts;

        if (SphereManager.isDefaultOrSim1(currentSphere)) {
            // The list is copied before removing the current sphere so the manager's own list is
            // not modified.
            final List inversedSpheres = new ArrayList<>(sphereManager.getAllSpheres());
            inversedSpheres.remove(sphereManager.getSphereByName(currentSphere));
            accounts = SphereManager.getHandlesOf(inversedSpheres);
        } else {
            accounts = sphereManager.getSphereByName(currentSphere).getAccounts();
        }

        String[] selectionArgs = new String[accounts.size() * 2];
        for (int i = 0; i < accounts.size(); i++) {
            PhoneAccountHandle account = accounts.get(i);
            selectionArgs[i * 2] = account.getComponentName().
                    flattenToShortString();
            selectionArgs[i * 2 + 1] = account.getId();
        }

        return selectionArgs;
    }

    /**
     * A row passes when it differs from each account of the other spheres in name or id. For two
     * such accounts this builds " ((phone_account_name!=? OR phone_account_id!=?) AND
     * (phone_account_name!=? OR phone_account_id!=?))". No other accounts gives an empty builder,
     * so no filter is applied.
     */
    private static StringBuilder buildExcludeAccountSelection(String currentSphere) {
        final SphereManager sphereManager = SphereManager.getInstance();
        final List inversedSpheres = new ArrayList<>(sphereManager.getAllSpheres());
        inversedSpheres.remove(sphereManager.getSphereByName(currentSphere));
        final StringBuilder selection = new StringBuilder();

        List<PhoneAccountHandle> accounts = SphereManager.getHandlesOf(inversedSpheres);
        if (accounts.isEmpty()) {
            return selection;
        }

        selection.append(" (");
        for (int i = 0; i < accounts.size(); i++) {
            if (i > 0) {
                selection.append(" AND ");
            }
            selection.append("(");
            selection.append("phone_account_name");
            selection.append("!=?");
            selection.append(" OR ");
            selection.append("phone_account_id");
            selection.append("!=?");
            selection.append(")");
        }
        selection.append(")");

        return selection;
    }

    /**
     * A row passes when it matches both the name and id of any one account in the sphere. For two
     * accounts this builds " ((phone_account_name=? AND phone_account_id=?) OR
     * (phone_account_name=? AND phone_account_id=?))". A sphere with no accounts gives an empty
     * builder.
     */
    private static StringBuilder buildAccountSelection(String currentSphere) {
        final SphereManager sphereManager = SphereManager.getInstance();
        final List<PhoneAccountHandle> accounts = sphereManager.getSphereByName(currentSphere).getAccounts();
        final StringBuilder selection = new StringBuilder();

        if (accounts.isEmpty()) {
            return selection;
        }

        selection.append(" (");
        for (int i = 0; i < accounts.size(); i++) {
            if (i > 0) {
                selection.append(" OR ");
            }
            selection.append("(");
            selection.append("phone_account_name");
            selection.append("=?");
            selection.append(" AND ");
            selection.append("phone_account_id");
            selection.append("=?");
            selection.append(")");
        }
        selection.append(")");

        return selection;
    }
}
