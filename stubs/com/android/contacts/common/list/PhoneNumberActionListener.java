/*
 * Stand-in for the platform contacts library's listener of phone-number actions (outside code
 * that no registry serves): the host activity of the lists places calls and opens contacts.
 */
package com.android.contacts.common.list;

import android.net.Uri;

public interface PhoneNumberActionListener {
    void callNumber(String number);

    void showContact(Uri uri);
}
