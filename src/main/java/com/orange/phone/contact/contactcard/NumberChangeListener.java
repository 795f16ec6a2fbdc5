/*
 * Callback notified with the new number when a contact's number changes.
 */
package com.orange.phone.contact.contactcard;

interface NumberChangeListener {
    void onNumberChanged(String number);
}
