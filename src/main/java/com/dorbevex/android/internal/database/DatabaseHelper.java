/*
 * Opens the "faagent" SQLite database and builds its schema in numbered steps, using schema
 * version 15 unless another version is passed in. Creation, upgrade and downgrade all call
 * migrate. Migrate runs each step N, in ascending order, when oldVersion < N <= newVersion.
 * Creation and downgrade start from 0, and step 11 drops every table before recreating the core
 * ones, so a downgrade to version 11 or higher rebuilds the database empty. The later steps add
 * data_wallet (12) and gdpr (13), run DatabaseMigrator (14) and rewrite inbox message ids (15).
 */
package com.dorbevex.android.internal.database;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.dorbevex.android.internal.inbox.InboxMessage;
import com.dorbevex.android.internal.network.JsonHelper;
import com.dorbevex.android.internal.support.DebugLogger;

import org.json.JSONException;
import org.json.JSONObject;

public class DatabaseHelper extends SQLiteOpenHelper
{
   /**
    * Used by migrateArchivedMessages to log rows whose data cannot be parsed.
    */
   static final DebugLogger logger = new DebugLogger(DatabaseHelper.class);
   /**
    * Kept because onCreate gets no version argument; it becomes the target version for migrate.
    */
   private final int version;
   /**
    * Kept for the DatabaseMigrator that step 14 creates.
    */
   private final Context context;

   protected DatabaseHelper(Context context)
   {
      // 15 matches the highest step in migrate, so a fresh install runs every step.
      this(context, 15);
   }

   protected DatabaseHelper(Context context, int dbVersion)
   {
      super(context, "faagent", null, dbVersion);
      this.version = dbVersion;
      this.context = context;
   }


   /**
    * Create sessions, logs, campaigns, events and triggers tables
    * It will drop the table and recreate them.
    * !!!!!!!!! Use this method only when data are not important.
    *
    * @param database the database to create tables in.
    */
   private void createCoreTables(SQLiteDatabase database)
   {
      // This drops all thirteen tables, including data_wallet and gdpr. Steps 12 and 13 run after
      // this one in migrate, so those two tables are recreated whenever the target version reaches
      // them.
      dropTables(database);

      database.execSQL("CREATE TABLE sessions(_id INTEGER PRIMARY KEY , session_local_id INTEGER , session_id TEXT , start_date INTEGER NOT NULL , id_date INTEGER , closed INTEGER);");
      database.execSQL("CREATE TABLE logs(_id INTEGER PRIMARY KEY , session_local_id INTEGER NOT NULL , log_type INTEGER NOT NULL , log_details TEXT , log_name TEXT NOT NULL , log_user_id TEXT , log_date INTEGER NOT NULL , log_sent INTEGER NOT NULL);");
      // Because identifier is UNIQUE ON CONFLICT FAIL, inserting a second campaign with the same
      // identifier fails instead of overwriting the first.
      database.execSQL("CREATE TABLE campaigns(_id INTEGER PRIMARY KEY , identifier TEXT UNIQUE ON CONFLICT FAIL , has_trigger INTEGER , name TEXT , start_date INTEGER , end_date INTEGER , type TEXT , content TEXT , viewed INTEGER NOT NULL , triggered INTEGER NOT NULL , canceled INTEGER NOT NULL , in_app_delay INTEGER NOT NULL);");
      database.execSQL("CREATE TABLE triggers_confs(_id INTEGER PRIMARY KEY , campaign_identifier TEXT UNIQUE ON CONFLICT FAIL , every_time INTEGER , boolean_logic TEXT);");
      database.execSQL("CREATE TABLE unless_event(_id INTEGER PRIMARY KEY , trigger_conf_identifier INTEGER UNIQUE ON CONFLICT FAIL , campaign_identifier TEXT , boolean_logic TEXT);");
      database.execSQL("CREATE TABLE triggers(_id INTEGER PRIMARY KEY , trigger_conf_identifier TEXT , campaign_identifier TEXT , boolean_logic TEXT , app_launch_count INTEGER);");
      database.execSQL("CREATE TABLE event_conf(_id INTEGER PRIMARY KEY , trigger_identifier TEXT , campaign_identifier TEXT , identifier TEXT , threshold INTEGER , count INTEGER , operator TEXT);");
      database.execSQL("CREATE TABLE events(_id INTEGER PRIMARY KEY , event_conf_identifier TEXT , campaign_identifier TEXT , name TEXT , is_unless_event INTEGER , type INTEGER , detail_string TEXT , detail_hash TEXT , unless_event_triggered INTEGER);");
      database.execSQL("CREATE TABLE geofencing_areas(_id INTEGER PRIMARY KEY , trigger_conf_identifier TEXT , campaign_identifier TEXT , area_id TEXT , latitude REAL , longitude REAL , radius INTEGER);");
      // With this composite key, a row repeating the same customer, key, value and action type is
      // rejected.
      database.execSQL("CREATE TABLE user_attribute(customer_id TEXT , customer_id_type TEXT , attribute_key TEXT , attribute_value TEXT , attribute_type TEXT , attribute_added_time INTEGER , action_type TEXT ,  PRIMARY KEY ( customer_id , attribute_key , attribute_value , action_type) );");
      // Rows are keyed by id, which step 15 rewrites to each message's campaign id.
      database.execSQL("CREATE TABLE fa_push_message(id TEXT , type TEXT , data TEXT , state INTEGER , added_time TEXT ,  PRIMARY KEY ( id) );");
   }

   /**
    * Create the data_wallet table
    *
    * @param database the database to create the table in
    */
   private void createDataWalletTable(SQLiteDatabase database)
   {
      // The CHECK constraint allows only 0 or 1 in isRead.
      database.execSQL("CREATE TABLE data_wallet(version TEXT PRIMARY KEY NOT NULL , policy TEXT NOT NULL , " +
            "isRead INTEGER NOT NULL CHECK (isRead IN (0,1)));");
   }

   /**
    * Create the gdpr table
    *
    * @param database the database to create the table in
    */
   private void createGdprTable(SQLiteDatabase database)
   {
      // IF NOT EXISTS lets this step run on a database that already has the table.
      database.execSQL("CREATE TABLE IF NOT EXISTS gdpr ( token TEXT PRIMARY KEY NOT NULL , type TEXT NOT NULL , date TEXT NOT NULL , identifier TEXT);");
   }

   /**
    * Migrate the archived message by extracting the campaign id from raw data column
    *
    * @param database
    *           Database instance
    */
   private void migrateArchivedMessages(SQLiteDatabase database)
   {
      Cursor cursor = database.rawQuery("SELECT * FROM fa_push_message", null);
      if (cursor != null)
      {
         try
         {
            // Each row is handled on its own, so one bad row does not stop the rest.
            while (cursor.moveToNext())
            {
               try
               {
                  String data = cursor.getString(cursor.getColumnIndex("data"));
                  JSONObject jsonObject = new JSONObject(data);
                  InboxMessage inboxMessage = JsonHelper.jsonToInboxMessage(jsonObject);
                  String oldMessageId = inboxMessage.getId();

                  // With SQLite's OR REPLACE, if another row already has the new id, that row is
                  // deleted. For example, if two messages carry the same campaign id, only one row
                  // keeps it.
                  String updateRequest = "UPDATE OR REPLACE fa_push_message SET id = ? "
                        + "WHERE id = ?;";

                  database.execSQL(updateRequest, new Object[] { inboxMessage.getCampaignId(), oldMessageId });
               }
               catch (JSONException e)
               {
                  // A row with unparsable data keeps its old id and the loop moves on.
                  logger.errorWithThrowable("Upgrading Database error : cannot read archived message raw data", e);
               }
            }
         }
         finally
         {
            // The cursor is closed even if a row throws an exception that is not caught here.
            cursor.close();
         }
      }
   }

   @Override
   public synchronized void close()
   {
      super.close();
   }

   @Override
   public void onCreate(SQLiteDatabase database)
   {
      // A new database starts from version 0, so every step up to the stored version runs.
      migrate(database, 0, version);
   }

   @Override
   public void onDowngrade(SQLiteDatabase database, int oldVersion, int newVersion)
   {
      // This ignores oldVersion and rebuilds from 0, which discards existing data whenever
      // newVersion is 11 or more.
      migrate(database, 0, newVersion);
   }

   @Override
   public void onUpgrade(SQLiteDatabase database, int oldVersion, int newVersion)
   {
      migrate(database, oldVersion, newVersion);
   }

   private void migrate(SQLiteDatabase database, int oldVersion, int newVersion)
   {
      // For example, an upgrade from 12 to 15 runs steps 13, 14 and 15, while a fresh install at
      // 15 runs all five steps. The order of the steps matters, because each one relies on the
      // tables left by the steps before it.
      if (oldVersion < 11 && newVersion >= 11)
      {
         createCoreTables(database);
      }
      if (oldVersion < 12 && newVersion >= 12)
      {
         createDataWalletTable(database);
      }
      if (oldVersion < 13 && newVersion >= 13)
      {
         createGdprTable(database);
      }
      if (oldVersion < 14 && newVersion >= 14)
      {
         new DatabaseMigrator(context).migrate(database);
      }
      if (oldVersion < 15 && newVersion >= 15)
      {
         migrateArchivedMessages(database);
      }
   }

   /**
    * Uses IF EXISTS so the drop works on a database where any of these tables were never created.
    */
   private void dropTables(SQLiteDatabase database)
   {
      database.execSQL("DROP TABLE IF EXISTS sessions");
      database.execSQL("DROP TABLE IF EXISTS logs");
      database.execSQL("DROP TABLE IF EXISTS campaigns");
      database.execSQL("DROP TABLE IF EXISTS triggers_confs");
      database.execSQL("DROP TABLE IF EXISTS unless_event");
      database.execSQL("DROP TABLE IF EXISTS triggers");
      database.execSQL("DROP TABLE IF EXISTS event_conf");
      database.execSQL("DROP TABLE IF EXISTS events");
      database.execSQL("DROP TABLE IF EXISTS geofencing_areas");
      database.execSQL("DROP TABLE IF EXISTS user_attribute");
      database.execSQL("DROP TABLE IF EXISTS fa_push_message");
      database.execSQL("DROP TABLE IF EXISTS data_wallet");
      database.execSQL("DROP TABLE IF EXISTS gdpr");
   }

}
