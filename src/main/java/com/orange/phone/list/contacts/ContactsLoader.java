/*
 * Builds the contact list's query: the Contacts URI with the alphabet-index flag, a five-column
 * projection chosen by the user's name display order, a selection that drops nameless rows and can
 * also drop rows with no phone number, and the inherited sort order. pickProjection decides both
 * the projected name column and the filtered one.
 */
package com.orange.phone.list.contacts;

import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;

import common.contacts.base.shared.preference.ContactDisplayPreferences;

/**
 * Loads every contact of the address book, with the alphabet index of the list, in the same
 * columns as {@link GroupMembersLoader}.
 */
final class ContactsLoader extends ContactsCursorLoader {

    private static final String[] PROJECTION_NAME = {
            ContactsContract.Contacts._ID,
            ContactsContract.Contacts.DISPLAY_NAME_PRIMARY,
            ContactsContract.Contacts.PHOTO_ID,
            ContactsContract.Contacts.PHOTO_THUMBNAIL_URI,
            ContactsContract.Contacts.LOOKUP_KEY
    };

    private static final String[] PROJECTION_NAME_ALT = {
            ContactsContract.Contacts._ID,
            ContactsContract.Contacts.DISPLAY_NAME_ALTERNATIVE,
            ContactsContract.Contacts.PHOTO_ID,
            ContactsContract.Contacts.PHOTO_THUMBNAIL_URI,
            ContactsContract.Contacts.LOOKUP_KEY
    };

    /**
     * onlyWithNumber keeps the contacts that have a phone number.
     */
    ContactsLoader(Context context, boolean onlyWithNumber) {
        // Setting EXTRA_ADDRESS_BOOK_INDEX to true asks the contacts provider to add the
        // letter-index titles and counts to the extras Bundle of the returned cursor.
        super(context,
                ContactsContract.Contacts.CONTENT_URI.buildUpon()
                        .appendQueryParameter(ContactsContract.Contacts.EXTRA_ADDRESS_BOOK_INDEX, "true")
                        .build(),
                pickProjection(context),
                buildSelection(context, onlyWithNumber),
                null,
                getSortOrder(context));
    }

    /**
     * The primary display order picks DISPLAY_NAME_PRIMARY; any other stored order falls to
     * DISPLAY_NAME_ALTERNATIVE.
     */
    private static String[] pickProjection(Context context) {
        return new ContactDisplayPreferences(context).getDisplayOrder()
                == ContactDisplayPreferences.ORDER_PRIMARY
                ? PROJECTION_NAME
                : PROJECTION_NAME_ALT;
    }

    private static String buildSelection(Context context, boolean onlyWithNumber) {
        // Index 1 of both projections is the name column, so reordering the arrays changes what
        // gets filtered. Example: primary order with onlyWithNumber true gives
        // DISPLAY_NAME_PRIMARY IS NOT NULL AND HAS_PHONE_NUMBER=1, written with the constants'
        // column names.
        String base = pickProjection(context)[1] + " IS NOT NULL";
        return onlyWithNumber ? base + " AND " + ContactsContract.Contacts.HAS_PHONE_NUMBER + "=1" : base;
    }
}
