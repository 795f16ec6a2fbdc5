/*
 * A plain CursorLoader with one helper that picks the sort key column from the user's contact
 * display preference.
 */
package com.orange.phone.list.contacts;

import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;

import androidx.loader.content.CursorLoader;

import common.contacts.base.shared.preference.ContactDisplayPreferences;

/**
 * Loader of contact rows, sorted in the order the user chose in the display settings.
 */
public class ContactsCursorLoader extends CursorLoader {

    public ContactsCursorLoader(Context context, Uri uri, String[] projection, String selection,
            String[] selectionArgs, String sortOrder) {
        // All arguments go to CursorLoader unchanged.
        super(context, uri, projection, selection, selectionArgs, sortOrder);
    }

    /**
     * @return the sort key column of the order chosen by the user (first or last name first)
     */
    public static String getSortOrder(Context context) {
        // ORDER_PRIMARY gives SORT_KEY_PRIMARY, and every other setting value gives
        // SORT_KEY_ALTERNATIVE, so an unknown value sorts by the alternative key.
        return new ContactDisplayPreferences(context).getSortOrder()
                == ContactDisplayPreferences.ORDER_PRIMARY
                ? ContactsContract.Contacts.SORT_KEY_PRIMARY
                : ContactsContract.Contacts.SORT_KEY_ALTERNATIVE;
    }
}
