/*
 * Turns a contacts phone cursor into a list of ContactFavorite objects, then filters that list
 * against keys to hide. The rows that remain are written into a MatrixCursor with the same eleven
 * columns, and that cursor is handed to a CursorCallback. joinFavorites expects lists holding
 * FavoriteKey and ContactFavorite elements, the latter as readContacts returns them. The static
 * debugLogging flag only gates building debug strings.
 */
package com.orange.phone.favorites;

import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.ContactsContract;

import java.util.ArrayList;
import java.util.List;

/**
 * Utility to join multi source cursor
 * for favorites
 */
public final class FavoritesCursors {

    /**
     * Static and shared by all instances; when true, the loops build a debug message for each row.
     */
    private static boolean debugLogging;
    /**
     * Column order of the merged cursor. The row array in joinFavorites must supply values in
     * exactly this order, with pinned before contact id.
     */
    private static final String[] projection = {
            ContactsContract.CommonDataKinds.Phone._ID,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.STARRED,
            ContactsContract.CommonDataKinds.Phone.PHOTO_URI,
            ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY,
            ContactsContract.CommonDataKinds.Phone.NUMBER,
            ContactsContract.CommonDataKinds.Phone.TYPE,
            ContactsContract.CommonDataKinds.Phone.LABEL,
            ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY,
            ContactsContract.CommonDataKinds.Phone.PINNED,
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID
    };

    /**
     * Closes only MatrixCursor instances, such as the one joinFavorites builds, and only if still
     * open; a cursor of any other type is left open.
     */
    public static void closeCursor(final Cursor cursor) {
        if (cursor instanceof MatrixCursor) {
            if (!cursor.isClosed()) {
                cursor.close();
            }
        }
    }


    /**
     * Reading merged cursor
     * and extracting contact favorite's list
     */
    public List readContacts(final Cursor contactsCursors) {
        // Raw list of ContactFavorite; it stays empty when the cursor has no rows.
        final List entries = new ArrayList();
        // Deal with contacts
        if (contactsCursors.moveToFirst()) {
            // Column indices are resolved once before the loop. getColumnIndexOrThrow throws
            // IllegalArgumentException if the input cursor lacks any of these columns.
            final int IDX_ID = contactsCursors.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone._ID);
            final int IDX_DISPLAY_NAME = contactsCursors.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
            final int IDX_FAVORITE = contactsCursors.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.STARRED);
            final int IDX_PHOTO_URI = contactsCursors.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.PHOTO_URI);
            final int IDX_LOOK_UP = contactsCursors.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY);
            final int IDX_NUMBER = contactsCursors.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.NUMBER);
            final int IDX_TYPE = contactsCursors.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.TYPE);
            final int IDX_LABEL = contactsCursors.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.LABEL);
            final int IDX_IS_SUPER_PRIMARY = contactsCursors.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.IS_SUPER_PRIMARY);
            final int IDX_CONTACT_ID = contactsCursors.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
            final int IDX_PINNED = contactsCursors.getColumnIndexOrThrow(ContactsContract.CommonDataKinds.Phone.PINNED);
            // A do-while is used because moveToFirst already sits on the first row; a plain while
            // on moveToNext would skip that row.
            do {
                final ContactFavorite contactFavorite = new ContactFavorite(this);
                contactFavorite.rowId = contactsCursors.getLong(IDX_ID);
                contactFavorite.displayName = contactsCursors.getString(IDX_DISPLAY_NAME);
                contactFavorite.starred = contactsCursors.getInt(IDX_FAVORITE);
                contactFavorite.photoUri = contactsCursors.getString(IDX_PHOTO_URI);
                contactFavorite.lookupKey = contactsCursors.getString(IDX_LOOK_UP);
                contactFavorite.phoneNumber = contactsCursors.getString(IDX_NUMBER);
                contactFavorite.type = contactsCursors.getInt(IDX_TYPE);
                contactFavorite.label = contactsCursors.getString(IDX_LABEL);
                contactFavorite.isSuperPrimary = contactsCursors.getInt(IDX_IS_SUPER_PRIMARY);
                contactFavorite.contactId = contactsCursors.getLong(IDX_CONTACT_ID);
                contactFavorite.pinned = contactsCursors.getInt(IDX_PINNED);
                if (debugLogging) {
                    String message = "Add to favorites: " + contactFavorite;
                }
                // Each cursor row gives one entry, so rows sharing a lookup key, such as several
                // numbers of one contact, stay as separate entries.
                entries.add(contactFavorite);
            } while (contactsCursors.moveToNext());
        }
        return entries;
    }

    /**
     * Join all the contact favorites into one cursor,
     * leaving out the ones listed as not favorites
     * @param notFavorites not favorites
     * @param contactsFavorites contacts favorites
     */
    public void joinFavorites(final List notFavorites, final List contactsFavorites, CursorCallback callback) {
        if (debugLogging) {
            String message = "joinFavoriteCursors count=" + notFavorites.size() + " contact count=" + contactsFavorites.size();
        }

        // Only lookup keys are collected, so hiding works per lookup key whatever the sphere id.
        final List notFavoritesKeys = new ArrayList<>();
        for (final Object favoriteKey : notFavorites) {
            // Each element must be a FavoriteKey; any other type throws ClassCastException here.
            FavoriteKey fk = (FavoriteKey) favoriteKey;
            notFavoritesKeys.add(fk.getLookUpKey());
        }
        final MatrixCursor mergeCursor = new MatrixCursor(projection);

        // Deal with contacts
        for (final Object contactFavorite : contactsFavorites) {
            final ContactFavorite fav = (ContactFavorite) contactFavorite;
            // List.contains scans linearly, so filtering costs about the product of the two list
            // sizes. Example: with keys ["a"] and favorites keyed "a" and "b", only the "b" row is
            // added. A null lookup key is skipped only if the hide list holds a null key.
            if (!notFavoritesKeys.contains(fav.lookupKey)) {
                if (debugLogging) {
                    String message = "Add to favorites (name=" + fav.displayName + ") (number=" + fav.phoneNumber + ") pinned=" + fav.pinned + "(" + fav.lookupKey + ")";
                }
                // Values follow the projection order, so pinned precedes contactId here even
                // though readContacts assigns them the other way round.
                mergeCursor.addRow(new Object[]{
                        fav.rowId,
                        fav.displayName,
                        fav.starred,
                        fav.photoUri,
                        fav.lookupKey,
                        fav.phoneNumber,
                        fav.type,
                        fav.label,
                        fav.isSuperPrimary,
                        fav.pinned,
                        fav.contactId});
            } else {
                if (debugLogging) {
                    String message = "Skip adding to favorites (name=" + fav.displayName + ") (number=" + fav.phoneNumber + ") pinned=" + fav.pinned + "(" + fav.lookupKey + ")";
                }
            }
        }
        // The callback runs synchronously on the caller's thread before joinFavorites returns and
        // receives the only reference to the new cursor, which closeCursor can close.
        callback.onCursorReady(mergeCursor);
    }
}
