/*
 * Opens the single contactInfo.db through a synchronized singleton and builds or upgrades its
 * schema at version 15. A new database gets every table from the DAO and helper singletons, after
 * any existing ones are dropped. On upgrade, each step is keyed to the old version it covers, so
 * an old file runs several steps in order. The step for versions below 11 moves legacy rows
 * through LegacyDataMigrator, which needs the context that getInstance stores before SQLite calls
 * onUpgrade.
 */
package com.orange.phone.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

class ContactInfoDbHelper extends SQLiteOpenHelper {
    private static final String TAG = MultiserviceDatabaseHelper.class.getSimpleName();

    private static ContactInfoDbHelper instance = null;
    /**
     * Set right after the first instance is built, so it is filled before onCreate or onUpgrade
     * run, since SQLite only calls them once the database is opened; later calls keep the first
     * context.
     */
    private static Context appContext;

    /**
     * Synchronized so that concurrent first calls build only one helper; the context passed on any
     * later call is ignored.
     */
    public static synchronized ContactInfoDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new ContactInfoDbHelper(context.getApplicationContext(), "contactInfo.db");
            ContactInfoDbHelper.appContext = context;
        }
        return instance;
    }

    private ContactInfoDbHelper(Context context, String databaseName) {
        this(context, databaseName, 15);
    }

    private ContactInfoDbHelper(Context context, String databaseName, int databaseVersion) {
        super(context, databaseName, null, databaseVersion);
    }

    /**
     * Drops before creating, so the create calls never meet a table that already exists and each
     * table starts empty.
     */
    private void createTables(SQLiteDatabase database) {
        dropTables(database);
        ExternalProfileStore.getInstance().createTable(database);
        BlockedHelper.getInstance().createBlockedTable(database);
        BlockedHelper.getInstance().createCountriesTable(database);
        SearchHistoryDao.getInstance().createTable(database);
        RejectedCallsHistoryDao.getInstance().createTable(database);
    }

    @Override
    public void onCreate(SQLiteDatabase database) {
        createTables(database);
    }

    /**
     * Example for oldVersion 6: blocked_table is rebuilt, then the external profile, legacy
     * migration, search history, countries and rejected calls steps run, and the cause column is
     * added last.
     */
    @Override
    public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion) {
        if (oldVersion < 4) {
            dropTables(database);
            // Ajout de la table pour la liste des numéros bloqués
            BlockedHelper.getInstance().createBlockedTable(database);
        }
        // The rename, create, copy and drop sequence keeps phone_number, is_blocked and
        // last_update_time; id is not copied, so AUTOINCREMENT numbers the copied rows afresh, and
        // any other old column is lost.
        if (oldVersion < 8 && oldVersion >= 4) {
            String tempBlockedTableName = "temp_blocked_table";
            // on efface et on recrée
            String replaceBlockedTable = "ALTER TABLE blocked_table RENAME TO " + tempBlockedTableName;
            database.execSQL(replaceBlockedTable);
            String createBlockedTableSQL = "CREATE TABLE blocked_table (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "phone_number TEXT NOT NULL," +
                    "is_blocked INTEGER,last_update_time LONG" + ")";
            database.execSQL(createBlockedTableSQL);
            String copyBlockedTableSQL = "INSERT INTO blocked_table (phone_number" +
            ",is_blocked" +
            ",last_update_time) " +
            "SELECT " +
            "phone_number,is_blocked,last_update_time " +
            "FROM " + tempBlockedTableName;
            database.execSQL(copyBlockedTableSQL);
            
            String dropTempBlockedTableSQL = "DROP TABLE IF EXISTS " + tempBlockedTableName;
            database.execSQL(dropTempBlockedTableSQL);
        }
        if (oldVersion < 10) {
            ExternalProfileStore.getInstance().createTable(database);
        }
        if (oldVersion < 11) {
            LegacyDataMigrator.migrateLegacyData(database, appContext);
        }
        if (oldVersion < 12) {
            SearchHistoryDao.getInstance().createTable(database);
        }
        if (oldVersion < 13) {
            String countriesCreateBlockedTableSQL = "CREATE TABLE blocked_countries_table (" +
                    "id INTEGER PRIMARY KEY AUTOINCREMENT, " +
                    "country_code TEXT NOT NULL," +
                    "is_blocked INTEGER,last_update_time LONG" + ")";
            database.execSQL(countriesCreateBlockedTableSQL);
        }
        if (oldVersion < 14) {
            RejectedCallsHistoryDao.getInstance().createTable(database);
        }
        // Runs last because it alters blocked_table, which the 4 to 8 path rebuilds without the
        // cause; databases older than 4 got the current table, cause included, above.
        if (oldVersion < 15 && oldVersion >= 4) {
            BlockedHelper.getInstance().addCauseColumn(database);
        }
    }

    /**
     * Each owner drops its own tables. This runs before a full create and on the below-4 upgrade
     * path, where the later version steps recreate the dropped tables.
     */
    private void dropTables(SQLiteDatabase database) {
        ExternalProfileStore.getInstance().dropTable(database);
        BlockedHelper.getInstance().dropTables(database);
        SearchHistoryDao.getInstance().dropTable(database);
        RejectedCallsHistoryDao.getInstance().dropTable(database);
    }
}
