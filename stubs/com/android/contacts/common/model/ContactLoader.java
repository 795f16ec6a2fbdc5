/*
 * Stand-in for the platform contacts library's contact loader (not served by any registry): reads
 * a contact and the data rows of its raw contacts from the contacts provider, synchronously.
 */
package com.android.contacts.common.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.RawContactsEntity;

import com.android.contacts.common.model.dataitem.DataItem;

import java.util.ArrayList;
import java.util.List;

public class ContactLoader {
    private final Context context;
    private final Uri contactUri;

    public ContactLoader(Context context, Uri contactUri) {
        this.context = context;
        this.contactUri = contactUri;
    }

    /** The contact, or one with isLoaded() false when the uri matches no contact. */
    public Contact loadInBackground() {
        ContentResolver resolver = context.getContentResolver();
        Uri uri = contactUri;
        if (uri.getPathSegments().contains("lookup")) {
            uri = Contacts.lookupContact(resolver, uri);
        }
        List<RawContact> rawContacts = new ArrayList<>();
        if (uri == null) {
            return new Contact(null, null, 0L, false, rawContacts);
        }
        long contactId;
        String displayName;
        String photoUri;
        long photoId;
        try (Cursor cursor = resolver.query(uri, new String[]{Contacts._ID, Contacts.DISPLAY_NAME,
                Contacts.PHOTO_URI, Contacts.PHOTO_ID}, null, null, null)) {
            if (cursor == null || !cursor.moveToFirst()) {
                return new Contact(null, null, 0L, false, rawContacts);
            }
            contactId = cursor.getLong(0);
            displayName = cursor.getString(1);
            photoUri = cursor.getString(2);
            photoId = cursor.isNull(3) ? 0L : cursor.getLong(3);
        }
        try (Cursor cursor = resolver.query(RawContactsEntity.CONTENT_URI, null,
                RawContactsEntity.CONTACT_ID + " = ?", new String[]{String.valueOf(contactId)},
                RawContactsEntity._ID)) {
            RawContact current = null;
            while (cursor != null && cursor.moveToNext()) {
                long rawContactId = cursor.getLong(cursor.getColumnIndexOrThrow(RawContactsEntity._ID));
                if (current == null || current.getId() != rawContactId) {
                    current = new RawContact(rawContactId);
                    rawContacts.add(current);
                }
                ContentValues values = new ContentValues();
                DatabaseUtils.cursorRowToContentValues(cursor, values);
                if (values.getAsLong(RawContactsEntity.DATA_ID) != null) {
                    values.put(ContactsContract.Data._ID, values.getAsLong(RawContactsEntity.DATA_ID));
                    current.getDataItems().add(DataItem.createFrom(values));
                }
            }
        }
        return new Contact(displayName, photoUri, photoId, true, rawContacts);
    }
}
