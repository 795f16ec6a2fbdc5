/*
 * The BlockCountryData constructor that takes a Parcel does all the reading; newArray returns an
 * array holding size null entries.
 */
package com.orange.phone.contact.contactcard;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds BlockCountryData objects from a Parcel.
 */
final class BlockCountryDataCreator implements Parcelable.Creator {
    public BlockCountryData createFromParcel(Parcel in) {
        return new BlockCountryData(in);
    }

    public BlockCountryData[] newArray(int size) {
        return new BlockCountryData[size];
    }
}
