/*
 * Holds the platform deleted-contacts content URI and a projection of contact ID and deletion
 * timestamp for querying it.
 */
package com.orange.phone.database;

import android.net.Uri;
import android.provider.ContactsContract;

/**
 * Columns for the deleted contacts table
 */
interface DeletedContactsColumns {

    Uri deletedContactsUri = ContactsContract.DeletedContacts.CONTENT_URI;

    String[] projection = new String[] {
            ContactsContract.DeletedContacts.CONTACT_ID,
            ContactsContract.DeletedContacts.CONTACT_DELETED_TIMESTAMP,
    };

}
