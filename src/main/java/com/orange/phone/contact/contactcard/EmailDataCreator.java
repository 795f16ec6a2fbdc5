/*
 * Rebuilds an EmailData from a Parcel through its Parcel constructor and allocates EmailData
 * arrays for Parcelable.
 */
package com.orange.phone.contact.contactcard;

import android.os.Parcel;
import android.os.Parcelable;

final class EmailDataCreator implements Parcelable.Creator<EmailData> {
    @Override
    public EmailData createFromParcel(Parcel in) {
        return new EmailData(in);
    }

    @Override
    public EmailData[] newArray(int size) {
        return new EmailData[size];
    }
}
