/*
 * Reading is delegated entirely to the CompanionAppData constructor taking a Parcel; newArray
 * returns an array of size null entries.
 */
package com.orange.phone.contact.contactcard;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds CompanionAppData objects from a Parcel.
 */
final class CompanionAppDataCreator implements Parcelable.Creator {
    public CompanionAppData createFromParcel(Parcel in) {
        return new CompanionAppData(in);
    }

    public CompanionAppData[] newArray(int size) {
        return new CompanionAppData[size];
    }
}
