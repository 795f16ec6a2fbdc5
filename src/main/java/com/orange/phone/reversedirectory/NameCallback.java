/*
 * Receives the text to display for a number after a dialog is confirmed.
 */
package com.orange.phone.reversedirectory;

public interface NameCallback {
    void onNameResolved(String name);
}
