/*
 * Stores external profile details (name and contact URI) in one SQLite table, keyed by normalized
 * phone number, using the database from ContactInfoDbHelper. saveProfile normalizes the number,
 * then updates the matching row or inserts a new one, in a single transaction. loadProfiles reads
 * every row into a map from stored number to profile. Both methods hold one shared lock, so a load
 * never interleaves with a save's update and insert.
 */
package com.orange.phone.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import com.orange.phone.calllog2.ExternalProfileInfo;
import com.orange.phone.multiservice.NumberInfoManager;

import java.util.HashMap;
import java.util.Map;

public class ExternalProfileStore {

	/**
	 * Static, so it is shared by all instances: saves and loads from different threads run one at
	 * a time.
	 */
	private static final Object LOCK = new Object();

	void createTable(final SQLiteDatabase database) {
		database.execSQL("CREATE TABLE external_profile_table (id INTEGER PRIMARY KEY AUTOINCREMENT,phone_number TEXT,name TEXT,contact_uri TEXT);");
	}

	void dropTable(final SQLiteDatabase database) {
		database.execSQL("DROP TABLE IF EXISTS external_profile_table");
	}

	private static ExternalProfileStore instance;

	/**
	 * Lazily created; synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized ExternalProfileStore getInstance() {
		if (instance == null) {
			instance = new ExternalProfileStore();
		}
		return instance;
	}

	public void saveProfile(Context context, ExternalProfileInfo profileInfo) {
		// Normalizing first means different spellings of the same number map to one row and one
		// map key.
		final String phoneNumber = NumberInfoManager.getInstance(context).getNormalizedNumber(profileInfo.getNumber()).getNumber();
		final String logMessage = "Persisting ExternalProfileInfo for : " + phoneNumber + " : "+ profileInfo.toString();

		final ContentValues values = new ContentValues();

		values.put("phone_number", phoneNumber);
		values.put("name", profileInfo.getName());
		values.put("contact_uri", profileInfo.getContactUri().toString());

		synchronized (LOCK) {
			final SQLiteDatabase writableDatabase = ContactInfoDbHelper.getInstance(context).getWritableDatabase();
			writableDatabase.beginTransaction();
			try {
				// Upsert by number: update returns the count of matched rows, for example 1 for a
				// known number or 0 for a new one, and 0 triggers the insert.
				int countRow = writableDatabase.update("external_profile_table", values, "phone_number=?", new String[]{phoneNumber});

				if (countRow == 0) {
					writableDatabase.insert("external_profile_table", null, values);
				}

				// Without this mark, endTransaction rolls back the update or insert.
				writableDatabase.setTransactionSuccessful();
			} finally {
				writableDatabase.endTransaction();
			}
		}
	}

	/**
	 * The map is empty when the table has no rows or the query gives no cursor.
	 */
	public Map loadProfiles(Context context) {
		final Map map = new HashMap();

		synchronized (LOCK) {
			final SQLiteDatabase readableDatabase = ContactInfoDbHelper.getInstance(context).getReadableDatabase();

			Cursor cursor = readableDatabase.query(
					"external_profile_table",
					ExternalProfileColumns.PROJECTION, null, null, null, null, null);
			if (cursor != null) {
				while (cursor.moveToNext()) {
					final String phoneNumber = cursor.getString(cursor.getColumnIndex("phone_number"));
					final ExternalProfileInfo profile = new ExternalProfileInfo(cursor.getString(cursor.getColumnIndex("name")),
							phoneNumber,
							Uri.parse(cursor.getString(cursor.getColumnIndex("contact_uri")))
							);
					// Keys are the stored normalized numbers, so lookups must use that form; for a
					// repeated number, the last row read wins.
					map.put(phoneNumber, profile);
				}
				cursor.close();
			}
		}

		return map;

	}


}
