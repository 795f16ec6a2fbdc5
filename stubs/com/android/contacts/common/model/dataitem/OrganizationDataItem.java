/*
 * Stand-in for the platform contacts library's organization data item (outside code that no
 * registry serves): an Organization row of a contact.
 */
package com.android.contacts.common.model.dataitem;

import android.content.ContentValues;
import android.provider.ContactsContract.CommonDataKinds.Organization;

public class OrganizationDataItem extends DataItem {
    OrganizationDataItem(ContentValues values) {
        super(values);
    }

    public String getCompany() {
        return getContentValues().getAsString(Organization.COMPANY);
    }

    public String getTitle() {
        return getContentValues().getAsString(Organization.TITLE);
    }
}
