/*
 * Stand-in for the platform contacts library's DataItem (outside code that no registry serves):
 * one row of the ContactsContract.Data table, as read from a contact's entities.
 */
package com.android.contacts.common.model.dataitem;

import android.content.ContentValues;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Organization;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;
import android.provider.ContactsContract.Data;

public class DataItem {
    private final ContentValues values;

    protected DataItem(ContentValues values) {
        this.values = values;
    }

    /** Builds the item of the row's mime type. */
    public static DataItem createFrom(ContentValues values) {
        String mimeType = values.getAsString(Data.MIMETYPE);
        if (Phone.CONTENT_ITEM_TYPE.equals(mimeType)) {
            return new PhoneDataItem(values);
        } else if (Email.CONTENT_ITEM_TYPE.equals(mimeType)) {
            return new EmailDataItem(values);
        } else if (StructuredPostal.CONTENT_ITEM_TYPE.equals(mimeType)) {
            return new StructuredPostalDataItem(values);
        } else if (Organization.CONTENT_ITEM_TYPE.equals(mimeType)) {
            return new OrganizationDataItem(values);
        }
        // Every other mime type, such as StructuredName, Photo or Website, gives a plain DataItem
        // here, while the library returns its own subclass for each.
        return new DataItem(values);
    }

    public ContentValues getContentValues() {
        return values;
    }

    public long getId() {
        Long id = values.getAsLong(Data._ID);
        return id == null ? -1L : id;
    }

    public String getMimeType() {
        return values.getAsString(Data.MIMETYPE);
    }

    public boolean isSuperPrimary() {
        Integer superPrimary = values.getAsInteger(Data.IS_SUPER_PRIMARY);
        return superPrimary != null && superPrimary != 0;
    }
}
