/*
 * Callback for changes to a contact's primary and secondary text values.
 */
package com.orange.phone.contact.contactcard;

interface ContactChangeListener {
    void onPrimaryChanged(String primary);
    void onSecondaryChanged(String secondary);
}
