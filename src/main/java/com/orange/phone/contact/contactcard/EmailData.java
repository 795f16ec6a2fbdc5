/*
 * Email entry of the contact card: a TextData with the address as primary text and its type label
 * as secondary text. It adds the mail icon and a spoken description, and can be restored from a
 * Parcel through CREATOR.
 */
package com.orange.phone.contact.contactcard;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.orange.labs.dialler.R;

public class EmailData extends TextData {

    public EmailData(String address, String type) {
        super(address, type);
    }

    EmailData(Parcel in) {
        super(in);
    }

    @Override
    int getIconResource() {
        return R.drawable.ic_mail;
    }

    @Override
    String getContentDescription(Context context) {
        // Uses the description that names the type label only when that label is neither null nor
        // empty.
        if (!TextUtils.isEmpty(getSecondaryText())) {
            return context.getString(R.string.mail_on_contentDescription, getPrimaryText(), getSecondaryText());
        } else {
            return context.getString(R.string.mail_contentDescription, getPrimaryText());
        }
    }

    @Override
    public String toString() {
        return "Email {" + getPrimaryText() + "," + getSecondaryText() + '}';
    }

    public static final Parcelable.Creator CREATOR = new EmailDataCreator();

}
