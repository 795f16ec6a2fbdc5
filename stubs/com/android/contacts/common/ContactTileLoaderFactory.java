package com.android.contacts.common;

import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;

import androidx.loader.content.CursorLoader;

import lib.contacts.common.list.ContactProjections;

/**
 * Stand-in for the platform contacts library's tile loader factory (outside code, served by no
 * registry): the loader of the speed dial favorites, the starred and frequent contacts' phone
 * rows in the column order of {@link ContactProjections#COLUMNS_PHONE_ONLY}.
 */
public final class ContactTileLoaderFactory {

    private ContactTileLoaderFactory() {
    }

    public static CursorLoader createStrequentPhoneOnlyLoader(Context context) {
        Uri uri = ContactsContract.Contacts.CONTENT_STREQUENT_URI.buildUpon()
                .appendQueryParameter(ContactsContract.STREQUENT_PHONE_ONLY, "true").build();
        return new CursorLoader(context, uri, ContactProjections.COLUMNS_PHONE_ONLY, null, null, null);
    }
}
