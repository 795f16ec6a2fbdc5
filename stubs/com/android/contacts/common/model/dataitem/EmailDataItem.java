/*
 * Stand-in for the platform contacts library's email data item (outside code that no registry
 * serves): an Email row of a contact.
 */
package com.android.contacts.common.model.dataitem;

import android.content.ContentValues;
import android.provider.ContactsContract.CommonDataKinds.Email;

public class EmailDataItem extends DataItem {
    EmailDataItem(ContentValues values) {
        super(values);
    }

    public String getAddress() {
        return getContentValues().getAsString(Email.ADDRESS);
    }

    public String getLabel() {
        return getContentValues().getAsString(Email.LABEL);
    }
}
