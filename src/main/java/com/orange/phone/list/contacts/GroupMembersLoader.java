/*
 * Queries the contacts Data table for rows that are group memberships of one group, restricted to
 * the default directory. The name column is picked from the display-order preference. The sort
 * order comes from ContactsCursorLoader.getSortOrder. Both the projection and the name-not-null
 * condition read the preference through pickProjection, so they name the same name column.
 */
package com.orange.phone.list.contacts;

import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;

import common.contacts.base.shared.preference.ContactDisplayPreferences;

/** Loads the members of a contact group. */
final class GroupMembersLoader extends ContactsCursorLoader {
    /**
     * Index 1 is the name column, which buildSelection reads. Both projections keep the same
     * column order.
     */
    private static final String[] PROJECTION_NAME = {
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
            ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
            ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI,
            ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY
    };

    private static final String[] PROJECTION_NAME_ALT = {
            ContactsContract.CommonDataKinds.Phone.CONTACT_ID,
            ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME_ALTERNATIVE,
            ContactsContract.CommonDataKinds.Phone.PHOTO_ID,
            ContactsContract.CommonDataKinds.Phone.PHOTO_THUMBNAIL_URI,
            ContactsContract.CommonDataKinds.Phone.LOOKUP_KEY
    };

    /**
     * When onlyPremium is true, the query also requires the contact to have a phone number.
     */
    GroupMembersLoader(Context context, String groupId, boolean onlyPremium) {
        super(context,
                buildUri(),
                pickProjection(context),
                buildSelection(context, onlyPremium),
                buildSelectionArgs(groupId),
                ContactsCursorLoader.getSortOrder(context));
    }

    private static Uri buildUri() {
        // Also asks the provider for address-book index extras (section labels and counts) on the
        // returned cursor.
        return ContactsContract.Data.CONTENT_URI
                .buildUpon()
                .appendQueryParameter(
                        ContactsContract.DIRECTORY_PARAM_KEY,
                        String.valueOf(ContactsContract.Directory.DEFAULT))
                .appendQueryParameter("android.provider.extra.ADDRESS_BOOK_INDEX", "true")
                .build();
    }

    private static String buildSelection(Context context, boolean onlyPremium) {
        // For example, with primary order and onlyPremium the selection is "display_name IS NOT
        // NULL AND mimetype=? AND data1=? AND has_phone_number=1".
        final String base = pickProjection(context)[1]
                + " IS NOT NULL"
                + " AND "
                + ContactsContract.Data.MIMETYPE
                + "=? AND "
                + ContactsContract.CommonDataKinds.GroupMembership.GROUP_ROW_ID
                + "=?";
        return onlyPremium ? base + " AND " + ContactsContract.Data.HAS_PHONE_NUMBER + "=1" : base;
    }

    private static String[] pickProjection(Context context) {
        // The primary display order selects the primary name projection; any other value selects the
        // alternative one.
        return new ContactDisplayPreferences(context).getDisplayOrder()
                == ContactDisplayPreferences.ORDER_PRIMARY
                ? PROJECTION_NAME
                : PROJECTION_NAME_ALT;
    }

    private static String[] buildSelectionArgs(String groupId) {
        // Order matches the two placeholders: the membership MIME type first, then the group id. A
        // null id becomes the text "null".
        return new String[]{
                ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE,
                String.valueOf(groupId)};
    }
}
