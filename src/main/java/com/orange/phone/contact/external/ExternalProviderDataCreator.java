/*
 * All reading is left to the ExternalProviderData constructor that takes a Parcel; newArray gives
 * back an array of size null entries.
 */
package com.orange.phone.contact.external;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds ExternalProviderData objects from a Parcel.
 */
final class ExternalProviderDataCreator implements Parcelable.Creator {
    public ExternalProviderData createFromParcel(Parcel in) {
        return new ExternalProviderData(in);
    }

    public ExternalProviderData[] newArray(int size) {
        return new ExternalProviderData[size];
    }
}
