/*
 * Rebuilds NoteData objects and arrays from a Parcel for the Parcelable framework.
 */
package com.orange.phone.contact.contactcard;

import android.os.Parcel;
import android.os.Parcelable;

final class NoteDataCreator implements Parcelable.Creator {
    public NoteData createFromParcel(Parcel in) {
        return new NoteData(in);
    }

    public NoteData[] newArray(int size) {
        return new NoteData[size];
    }
}
