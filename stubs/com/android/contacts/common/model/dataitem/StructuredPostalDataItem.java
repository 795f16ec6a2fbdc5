/*
 * Stand-in for the platform contacts library's data item model (not served by any registry):
 * a postal address of a contact.
 */
package com.android.contacts.common.model.dataitem;

import android.content.ContentValues;
import android.provider.ContactsContract.CommonDataKinds.StructuredPostal;

public class StructuredPostalDataItem extends DataItem {

    StructuredPostalDataItem(ContentValues values) {
        super(values);
    }

    public String getFormattedAddress() {
        return getContentValues().getAsString(StructuredPostal.FORMATTED_ADDRESS);
    }

    public String getLabel() {
        return getContentValues().getAsString(StructuredPostal.LABEL);
    }
}
