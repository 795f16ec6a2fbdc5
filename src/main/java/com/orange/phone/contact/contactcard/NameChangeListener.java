/*
 * Callback notified with the new name when a contact's name changes.
 */
package com.orange.phone.contact.contactcard;

interface NameChangeListener {
    void onNameChanged(String name);
}
