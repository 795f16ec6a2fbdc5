/*
 * Has one abstract method, so a lambda can implement it.
 */
package com.orange.phone.contact.contactcard;

/**
 * Told the postal address of a tapped address row.
 */
interface IntentActionListener {
    void onAddressClicked(String address);
}
