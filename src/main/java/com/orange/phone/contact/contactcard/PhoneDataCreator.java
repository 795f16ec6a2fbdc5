/*
 * Rebuilds PhoneData objects and arrays from a Parcel for the Parcelable framework.
 */
package com.orange.phone.contact.contactcard;

import android.os.Parcel;
import android.os.Parcelable;

final class PhoneDataCreator implements Parcelable.Creator {
    public PhoneData createFromParcel(Parcel in) {
        return new PhoneData(in);
    }

    public PhoneData[] newArray(int size) {
        return new PhoneData[size];
    }
}
