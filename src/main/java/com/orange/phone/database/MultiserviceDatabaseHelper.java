package com.orange.phone.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * One shared helper for the multiservice database, always built on the application context so no
 * activity is held.
 */
class MultiserviceDatabaseHelper extends SQLiteOpenHelper {

	private static final String TAG = MultiserviceDatabaseHelper.class.getSimpleName();
	private static MultiserviceDatabaseHelper instance = null;

	private MultiserviceDatabaseHelper(Context context, String name) {
		// Version 10 must match the last oldVersion branch in onUpgrade.
		this(context, name, 10);
	}

	public static synchronized MultiserviceDatabaseHelper getInstance(
			Context context) {
		if (instance == null) {
			instance = new MultiserviceDatabaseHelper(context.getApplicationContext(), "multiserviceContactInfo.db");
		}
		return instance;
	}

	private MultiserviceDatabaseHelper(Context context, String name, int version) {
		super(context, name, null, version);
	}

	private void createTables(SQLiteDatabase db) {
		// Dropping first lets createTables rebuild from scratch even if old tables exist.
		dropTables(db);

		ReverseDirectoryDao.getInstance().createTable(db);
		SpamDao.getInstance().createTable(db);
		PremiumNumberDao.getInstance().createTable(db);
		TopSpamListTable.createTable(db);
	}

	private void dropTables(SQLiteDatabase db) {
		ReverseDirectoryDao.getInstance().dropTable(db);
		SpamDao.getInstance().dropTable(db);
		PremiumNumberDao.getInstance().dropTable(db);
		TopSpamListTable.dropTable(db);
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		createTables(db);
	}

	/**
	 * Warning there is no order on the upgrade we need to consider the use case where the app is upgraded from a very old version ! EX : version 1 -> version 3
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion,
						  int newVersion) {

		PremiumNumberDao premiumNumberDao = PremiumNumberDao.getInstance();
		ReverseDirectoryDao reverseDirectoryDao = ReverseDirectoryDao.getInstance();

		// Added for version 2
		if (oldVersion < 2) {
			reverseDirectoryDao.addNormalizedCategoryColumn(db);
		}

		// Added for version 4
		if (oldVersion < 4) {
			// A SQLiteException here means the column already exists; skipping it keeps the
			// upgrade going.
			try {
				reverseDirectoryDao.addIsPersonColumn(db);
			} catch (SQLiteException ignored) {
				// column exists so do not overwrite
			}
		}

		// Added for version 5
		if (oldVersion < 5) {
			premiumNumberDao.addIncrementCostColumn(db);
		}

		// Added for version 6
		if (oldVersion < 6) {
			premiumNumberDao.addTypeColumn(db);
		}

		// Added for version 7
		if (oldVersion < 7) {
			reverseDirectoryDao.addModifiedByUserColumn(db);
		}

		// Added for version 8
		if (oldVersion < 8) {
			reverseDirectoryDao.addIsCallerPresentationColumn(db);
		}

		// Added for version 9
		if (oldVersion < 9) {
			// Earlier versions had no top spam list table, so it is created rather than altered.
			TopSpamListTable.createTable(db);
		}

		// Added for version 10
		if (oldVersion < 10) {
			reverseDirectoryDao.addProfileImageUrlColumns(db);
		}

	}
}
