/*
 * Rebuilds CheckCallPriceData objects from a Parcel through CheckCallPriceData's Parcel
 * constructor, and allocates arrays of that type with the requested size.
 */
package com.orange.phone.contact.contactcard;

import android.os.Parcel;
import android.os.Parcelable;

final class CheckCallPriceDataCreator implements Parcelable.Creator<CheckCallPriceData> {
    CheckCallPriceDataCreator() {
    }

    public CheckCallPriceData createFromParcel(Parcel source) {
        return new CheckCallPriceData(source);
    }

    public CheckCallPriceData[] newArray(int size) {
        return new CheckCallPriceData[size];
    }
}
