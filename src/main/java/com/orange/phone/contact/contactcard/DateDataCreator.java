/*
 * Rebuilds a DateData from a Parcel through its Parcel constructor and allocates DateData arrays
 * for Parcelable.
 */
package com.orange.phone.contact.contactcard;

import android.os.Parcel;
import android.os.Parcelable;

final class DateDataCreator implements Parcelable.Creator<DateData> {
    @Override
    public DateData createFromParcel(Parcel in) {
        return new DateData(in);
    }

    @Override
    public DateData[] newArray(int size) {
        return new DateData[size];
    }
}
