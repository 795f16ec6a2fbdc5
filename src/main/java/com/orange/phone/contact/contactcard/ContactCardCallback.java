/*
 * Declares a one-method callback, onAction, which takes no arguments and returns nothing.
 */
package com.orange.phone.contact.contactcard;

public interface ContactCardCallback {
    void onAction();
}
