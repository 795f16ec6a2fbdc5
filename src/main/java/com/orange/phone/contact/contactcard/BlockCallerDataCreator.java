/*
 * All field reading is left to the BlockCallerData constructor that takes a Parcel; newArray gives
 * an array of size null entries.
 */
package com.orange.phone.contact.contactcard;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds BlockCallerData objects from a Parcel.
 */
final class BlockCallerDataCreator implements Parcelable.Creator {
    public BlockCallerData createFromParcel(Parcel in) {
        return new BlockCallerData(in);
    }

    public BlockCallerData[] newArray(int size) {
        return new BlockCallerData[size];
    }
}
