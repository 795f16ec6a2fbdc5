/*
 * Cache value stored by AbstractContactIdFactory.lookupContactId under the raw number string;
 * getContactId hands back the ContactId it was built with.
 */
package com.orange.phone.contact;

final class ContactIdEntry {

    private final ContactId contactId;

    ContactIdEntry(AbstractContactIdFactory factory, ContactId contactId, String name, String prefix) {
        this.contactId = contactId;
    }

    ContactId getContactId() {
        return this.contactId;
    }
}
