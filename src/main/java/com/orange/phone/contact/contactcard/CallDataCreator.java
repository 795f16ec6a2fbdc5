/*
 * Rebuilds CallData objects from a Parcel through CallData's Parcel constructor, and allocates
 * CallData arrays of the requested size.
 */
package com.orange.phone.contact.contactcard;

import android.os.Parcel;
import android.os.Parcelable;

final class CallDataCreator implements Parcelable.Creator<CallData> {
    CallDataCreator() {
    }

    public CallData createFromParcel(Parcel source) {
        return new CallData(source);
    }

    public CallData[] newArray(int size) {
        return new CallData[size];
    }
}
