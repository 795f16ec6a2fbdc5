package com.orange.phone.provider;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.provider.ContactsContract;

import com.orange.phone.favorites.FavoriteKey;
import com.orange.phone.sphere.SphereManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

/**
 * This class allows to track contacts that the user doesn't want to have in a list
 */
public class NotFavoritesDbHelper extends SQLiteOpenHelper {
    private static final String TAG = NotFavoritesDbHelper.class.getSimpleName();

    private NotFavoritesDbHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    private void createTable(SQLiteDatabase db) {
        // The composite primary key allows a contact to be blacklisted in many spheres but only
        // once per sphere.
        String sqlCreate = "CREATE TABLE IF NOT EXISTS " + TABLE_NOT_FAVORITES + "(" +
                FavoriteEntry.COLUMN_CONTACT_FIELD + " TEXT NOT NULL," +
                FavoriteEntry.COLUMN_SPHERE_FIELD + " INTEGER " + "NOT NULL, PRIMARY KEY (" +
                FavoriteEntry.COLUMN_CONTACT_FIELD + ", " + FavoriteEntry.COLUMN_SPHERE_FIELD + "))";

        db.execSQL(sqlCreate);
    }

    private boolean isStarred(Context context, String lookUpKey) {
        Cursor cursor = context.getContentResolver().query(
                ContactsContract.Contacts.CONTENT_URI,
                new String[]{
                        ContactsContract.Contacts.LOOKUP_KEY,
                        ContactsContract.Contacts.STARRED
                },
                ContactsContract.Contacts.LOOKUP_KEY + "=? AND " + ContactsContract.Contacts.STARRED + "<>?",
                new String[]{lookUpKey, String.valueOf(0)}, null, null);

        int count = 0;
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count > 0;
    }

    /**
     * Remove every blacklisted contacts of a specified sphere
     *
     * @param sphereName The sphere to empty
     */
    public void clearSphere(String sphereName) {
        instance.getWritableDatabase().delete(TABLE_NOT_FAVORITES,
                FavoriteEntry.COLUMN_SPHERE_FIELD + " =? ", new String[]{sphereName});
    }

    public List getContactsForSphere(String sphereName) {
        SQLiteDatabase db = instance.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NOT_FAVORITES, FAVORITE_COLUMNS,
                FavoriteEntry.COLUMN_SPHERE_FIELD + " =? ", new String[]{sphereName}, null, null, null);

        return readEntries(cursor);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        createTable(db);
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrading drops all blacklist data rather than migrating it.
        db.execSQL("DROP TABLE IF EXISTS " + TABLE_NOT_FAVORITES);
        createTable(db);
    }

    /**
     * Synchronized so concurrent first calls build only one helper; the application context avoids
     * holding an activity.
     */
    public static synchronized NotFavoritesDbHelper getInstance(Context context) {
        if (instance == null) {
            instance = new NotFavoritesDbHelper(context.getApplicationContext());
        }

        return instance;
    }


    /**
     * Remove the specified contact id from the blacklist of a given sphere.
     *
     * @param lookUpKey contact's lookup key
     * @param sphereName The sphere to which the contact is to be added.
     */
    public void unblacklistContact(Context c, String lookUpKey, String sphereName) {
        SQLiteDatabase db = instance.getWritableDatabase();
        String message = "Removing : " + lookUpKey + " for the blacklist of " + sphereName;
        db.delete(TABLE_NOT_FAVORITES, FavoriteEntry.COLUMN_SPHERE_FIELD + " =?  AND " +
                FavoriteEntry.COLUMN_CONTACT_FIELD + " =? ", new String[]{sphereName, lookUpKey});

        // An unstarred contact is made a favorite again, but blacklisted in every other sphere so
        // it shows only in this one.
        if (!isStarred(c, lookUpKey)) {
            for (String currentSphere : (Set<String>) SphereManager.getInstance().getSphereNames()) {
                if (!sphereName.equals(currentSphere)) {
                    if (!isBlacklisted(lookUpKey, currentSphere)) {
                        message = "Adding : " + lookUpKey + " for the blacklist of " + currentSphere;
                        ContentValues nextValues = new ContentValues();
                        nextValues.put(FavoriteEntry.COLUMN_CONTACT_FIELD, lookUpKey);
                        nextValues.put(FavoriteEntry.COLUMN_SPHERE_FIELD, currentSphere);
                        db.insert(TABLE_NOT_FAVORITES, null, nextValues);
                    }
                }
            }
            starContact(c, lookUpKey);
        }
    }

    /**
     * Add the specified contact id to the blacklist corresponding to the supplied sphere.
     * If the contact ends up blacklisted in every sphere, the native contact is unstarred.
     *
     * @param lookUpKey contact's lookup key
     * @param sphereName The sphere to which the contact is to be added.
     * @return true if the contact was unstarred, false otherwise
     */
    public boolean blacklistContact(Context context, String lookUpKey, String sphereName) {
        // Returns false without writing when the pair already exists, avoiding a primary key
        // conflict.
        if (isBlacklisted(lookUpKey, sphereName)) {
            return false;
        }
        SQLiteDatabase db = instance.getWritableDatabase();
        ContentValues values = new ContentValues();
        values.put(FavoriteEntry.COLUMN_CONTACT_FIELD, lookUpKey);
        values.put(FavoriteEntry.COLUMN_SPHERE_FIELD, sphereName);
        String message = "Inserting : " + lookUpKey + " for the blacklist of " + sphereName;
        db.insert(TABLE_NOT_FAVORITES, null, values);

        List<String> listSpheres = new ArrayList<>();
        Cursor cursor = db.query(TABLE_NOT_FAVORITES, new String[]{
                        FavoriteEntry.COLUMN_CONTACT_FIELD, FavoriteEntry.COLUMN_SPHERE_FIELD},
                FavoriteEntry.COLUMN_CONTACT_FIELD + " =? ", new String[]{lookUpKey},
                null, null, null);

        if (cursor != null) {
            while (cursor.moveToNext()) {
                listSpheres.add(cursor.getString(cursor.getColumnIndex(FavoriteEntry.COLUMN_SPHERE_FIELD)));
            }
            cursor.close();
        }
        // Once the contact is blacklisted in every known sphere it is unstarred, which also
        // removes all its rows.
        if (listSpheres.containsAll(SphereManager.getInstance().getSphereNames())) {
            unstarContact(context, lookUpKey);
            return true;
        }

        return false;
    }

    /**
     * Check if a contact can be displayed in the selected sphere
     *
     * @param context The application context
     * @param lookUpKey contact's lookup key
     * @param sphereName The sphere
     * @return true if the contact is starred and not blacklisted in the sphere.
     */
    public boolean isAllowedInSphere(Context context, String lookUpKey, String sphereName) {

        // Unstarred contacts are never allowed, whatever the table holds.
        if (!isStarred(context, lookUpKey)) {
            return false;
        }
        int count = 0;

        Cursor cursor = instance.getReadableDatabase().query(TABLE_NOT_FAVORITES, new String[]{
                        FavoriteEntry.COLUMN_SPHERE_FIELD}, FavoriteEntry.COLUMN_SPHERE_FIELD +
                        " =?  AND " + FavoriteEntry.COLUMN_CONTACT_FIELD + " =? ",
                new String[]{sphereName, lookUpKey}, null, null, null);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count == 0;
    }

    /**
     * Return true if the supplied contact is blacklisted.
     *
     * @param contactId The lookup key of the contact
     * @param sphereName The sphere in which to check.
     * @return true if the contact is blacklisted in the given sphere
     */
    private boolean isBlacklisted(String contactId, String sphereName) {
        int count = 0;
        SQLiteDatabase db = instance.getReadableDatabase();
        Cursor cursor = db.query(TABLE_NOT_FAVORITES, new String[]{
                        FavoriteEntry.COLUMN_SPHERE_FIELD},
                FavoriteEntry.COLUMN_SPHERE_FIELD + " =?  AND " + FavoriteEntry.COLUMN_CONTACT_FIELD + " =? ",
                new String[]{sphereName, contactId}, null, null, null);
        if (cursor != null) {
            count = cursor.getCount();
            cursor.close();
        }
        return count > 0;
    }

    int updateBlacklistEntry(String oldEntry, String newEntry, String sphereName) {
        SQLiteDatabase db = instance.getWritableDatabase();

        ContentValues values = new ContentValues();
        values.put(FavoriteEntry.COLUMN_CONTACT_FIELD, newEntry);
        values.put(FavoriteEntry.COLUMN_SPHERE_FIELD, sphereName);
        return db.updateWithOnConflict(TABLE_NOT_FAVORITES, values,
                (FavoriteEntry.COLUMN_SPHERE_FIELD + " =?  AND " + FavoriteEntry.COLUMN_CONTACT_FIELD + " =? "),
                new String[]{sphereName, oldEntry}, 5); //OnConflict : REPLACE
    }

    /**
     * Mark the contact associated to the lookup key as starred
     * Restricted for INTERNAL usage.
     *
     * @param context The application context
     * @param lookUpKey The lookup key representing the contact to star
     */
    private void starContact(Context context, String lookUpKey) {

        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.STARRED, 1);
        context.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values, ContactsContract.Contacts.LOOKUP_KEY + "= ?", new String[]{lookUpKey});
    }

    /**
     * Mark the contact associated to the given lookup system as unstarred
     * Restricted for INTERNAL usage.
     *
     * This will "unstar" the contact, and remove any blacklist entry of the contact.
     *
     * @param context Application context
     * @param lookUpKey The lookup key to the contact.
     */
    private void unstarContact(Context context, String lookUpKey) {
        String message = "Unstarring native contact : " + lookUpKey;

        ContentValues values = new ContentValues();
        values.put(ContactsContract.Contacts.STARRED, 0);
        context.getContentResolver().update(ContactsContract.Contacts.CONTENT_URI, values, ContactsContract.Contacts.LOOKUP_KEY + "= ?", new String[]{lookUpKey});

        //If we unstar the contact - we remove all blacklist entries associated in the table
        SQLiteDatabase db = instance.getWritableDatabase();
        // Unstarring removes the contact from every sphere's blacklist, not only the one that
        // triggered it.
        db.delete(TABLE_NOT_FAVORITES, FavoriteEntry.COLUMN_CONTACT_FIELD + " =? ",
                new String[]{lookUpKey});
    }

    /**
     * Blacklist all the native strequents (frequent/favorite) in the specified sphere,
     * skipping those already blacklisted there.
     *
     * @param context The application context
     * @param sphereName The target sphere name
     */
    public void addStrequentsToSphere(Context context, String sphereName) {

        SQLiteDatabase db = instance.getWritableDatabase();
        // All inserts happen in one transaction, so a failure leaves the sphere unchanged.
        db.beginTransaction();
        try {
            Cursor cursor = context.getContentResolver().query(
                    ContactsContract.Contacts.CONTENT_STREQUENT_URI,
                    new String[]{ContactsContract.Contacts.LOOKUP_KEY},
                    null,
                    null,
                    null,
                    null);

            if (cursor != null) {
                ContentValues values = new ContentValues();
                values.put(FavoriteEntry.COLUMN_SPHERE_FIELD, sphereName);

                while (cursor.moveToNext()) {
                    String lookUpKey = cursor.getString(0);
                    if (!isBlacklisted(lookUpKey, sphereName)) {
                        // The same values object is reused; only the contact column changes per
                        // row.
                        values.put(FavoriteEntry.COLUMN_CONTACT_FIELD, lookUpKey);
                        db.insert(TABLE_NOT_FAVORITES, null, values);
                    }
                }
                cursor.close();
                // A null cursor leaves the transaction unmarked, so it is rolled back with nothing
                // written.
                db.setTransactionSuccessful();
            }
        } finally {
            db.endTransaction();
        }
    }

    /**
     * Reads every row into lookup key and sphere pairs and always closes the cursor; a null or
     * empty cursor gives an empty list.
     */
    private static List readEntries(Cursor cursor) {
        List entries = new ArrayList<>();
        if (cursor != null) {
            if (cursor.moveToFirst()) {
                int sphereFieldColumn = cursor.getColumnIndex(FavoriteEntry.COLUMN_SPHERE_FIELD);
                int contactIdFieldColumn = cursor.getColumnIndex(FavoriteEntry.COLUMN_CONTACT_FIELD);
                do {
                    FavoriteKey fk = new FavoriteKey(cursor.getString(contactIdFieldColumn), cursor.getString(sphereFieldColumn));
                    entries.add(fk);
                } while (cursor.moveToNext());
            }
            cursor.close();
        }

        return entries;
    }

    private static final int DATABASE_VERSION = 2;
    private static final String DATABASE_NAME = "favorites.db";
    private static final String TABLE_NOT_FAVORITES = "not_favorites";
    private static final String[] FAVORITE_COLUMNS = {FavoriteEntry.COLUMN_CONTACT_FIELD, FavoriteEntry.COLUMN_SPHERE_FIELD};
    private static NotFavoritesDbHelper instance = null;

    private static abstract class FavoriteEntry {
        private static final String COLUMN_CONTACT_FIELD = "contact_id";
        private static final String COLUMN_SPHERE_FIELD = "sphere_id";
    }

}
