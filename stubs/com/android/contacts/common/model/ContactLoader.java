/*
 * Stand-in for the platform contacts library's ContactLoader (outside code that no registry
 * serves): reads a contact and its raw contacts' data rows from the ContactsContract provider
 * through the contact's "entities" directory.
 */
package com.android.contacts.common.model;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.provider.ContactsContract.Contacts;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;

import androidx.loader.content.AsyncTaskLoader;

import com.android.contacts.common.model.dataitem.DataItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Has no onStartLoading, so it loads only when forceLoad is called, unlike the library's
 * ContactLoader, which starts itself.
 */
public class ContactLoader extends AsyncTaskLoader<Contact> {
    private final Uri lookupUri;

    public ContactLoader(Context context, Uri lookupUri) {
        super(context);
        this.lookupUri = lookupUri;
    }

    @Override
    public Contact loadInBackground() {
        ContentResolver resolver = getContext().getContentResolver();
        Uri contactUri = lookupUri;
        Cursor cursor = null;
        try {
            // An encoded lookup URI is queried here like any other, while the library builds that
            // contact from the data encoded in the URI.
            if (contactUri != null && !contactUri.getPathSegments().isEmpty()
                    && "raw_contacts".equals(contactUri.getPathSegments().get(0))) {
                contactUri = RawContacts.getContactLookupUri(resolver, contactUri);
            }
            if (contactUri == null) {
                return Contact.notFound(lookupUri);
            }
            // The entities directory keeps the URI's query, so directory contacts load too.
            Uri entitiesUri = contactUri.buildUpon().appendPath(Contacts.Entity.CONTENT_DIRECTORY).build();
            cursor = resolver.query(entitiesUri, null, null, null, Contacts.Entity.RAW_CONTACT_ID);
            if (cursor == null || !cursor.moveToFirst()) {
                return Contact.notFound(lookupUri);
            }
            String displayName = cursor.getString(cursor.getColumnIndexOrThrow(Contacts.DISPLAY_NAME));
            int photoUriColumn = cursor.getColumnIndex(Contacts.PHOTO_URI);
            String photoUri = photoUriColumn < 0 ? null : cursor.getString(photoUriColumn);
            int photoIdColumn = cursor.getColumnIndex(Contacts.PHOTO_ID);
            long photoId = photoIdColumn < 0 || cursor.isNull(photoIdColumn) ? 0L : cursor.getLong(photoIdColumn);
            int rawIdColumn = cursor.getColumnIndexOrThrow(Contacts.Entity.RAW_CONTACT_ID);
            int dataIdColumn = cursor.getColumnIndexOrThrow(Contacts.Entity.DATA_ID);

            Map<Long, RawContact> rawContacts = new LinkedHashMap<>();
            do {
                long rawContactId = cursor.getLong(rawIdColumn);
                RawContact rawContact = rawContacts.get(rawContactId);
                if (rawContact == null) {
                    rawContact = new RawContact(rawContactId);
                    rawContacts.put(rawContactId, rawContact);
                }
                // A raw contact with no data still gives one row, with no data id.
                if (!cursor.isNull(dataIdColumn)) {
                    ContentValues values = new ContentValues();
                    DatabaseUtils.cursorRowToContentValues(cursor, values);
                    values.put(Data._ID, cursor.getLong(dataIdColumn));
                    rawContact.addDataItem(DataItem.createFrom(values));
                }
            } while (cursor.moveToNext());
            return new Contact(contactUri, displayName, photoUri, photoId, true, new ArrayList<>(rawContacts.values()));
        } catch (SecurityException | IllegalArgumentException e) {
            // No contacts permission, or a URI the provider does not know.
            return Contact.notFound(lookupUri);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
    }
}
