/*
 * Parcelable creator that rebuilds each DateInfo through its Parcel constructor and allocates
 * arrays of the requested size.
 */
package com.orange.phone.util;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds DateInfo objects from a Parcel.
 */
final class DateInfoCreator implements Parcelable.Creator {
    public DateInfo createFromParcel(Parcel in) {
        return new DateInfo(in);
    }

    public DateInfo[] newArray(int size) {
        return new DateInfo[size];
    }
}
