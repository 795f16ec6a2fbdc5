/*
 * Stand-in for the platform contacts library's ContactsUtils (outside code that no registry
 * serves): tells whether two data rows of a contact show the same value.
 */
package com.android.contacts.common;

import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

public final class ContactsUtils {
    private ContactsUtils() {
    }

    /** Rows of one mime type are the same when their data match; phone numbers match as numbers. */
    public static boolean shouldCollapse(CharSequence mimeType1, CharSequence data1, CharSequence mimeType2, CharSequence data2) {
        if (!TextUtils.equals(mimeType1, mimeType2)) {
            return false;
        }
        if (data1 == null || data2 == null) {
            return data1 == data2;
        }
        if (TextUtils.equals(Phone.CONTENT_ITEM_TYPE, mimeType1)) {
            // Phone numbers here match only by PhoneNumberUtils.compare, unlike the platform
            // library, which compares them by its own number-matching rules.
            return PhoneNumberUtils.compare(data1.toString(), data2.toString());
        }
        return TextUtils.equals(data1, data2);
    }
}
