/*
 * Rebuilds a GroupData from a Parcel through its Parcel constructor and allocates GroupData arrays
 * for Parcelable.
 */
package com.orange.phone.contact.contactcard;

import android.os.Parcel;
import android.os.Parcelable;

final class GroupDataCreator implements Parcelable.Creator<GroupData> {
    @Override
    public GroupData createFromParcel(Parcel in) {
        return new GroupData(in);
    }

    @Override
    public GroupData[] newArray(int size) {
        return new GroupData[size];
    }
}
