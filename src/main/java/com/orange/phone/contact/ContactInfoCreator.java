/*
 * createFromParcel leaves all reading to the ContactInfo constructor that takes a Parcel; newArray
 * returns an array of size nulls.
 */
package com.orange.phone.contact;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds ContactInfo objects from a Parcel.
 */
final class ContactInfoCreator implements Parcelable.Creator {
    public ContactInfo createFromParcel(Parcel in) {
        return new ContactInfo(in);
    }

    public ContactInfo[] newArray(int size) {
        return new ContactInfo[size];
    }
}
