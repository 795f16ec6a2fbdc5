/*
 * Rebuilds a LocationData from a Parcel through its Parcel constructor and allocates LocationData
 * arrays for Parcelable.
 */
package com.orange.phone.contact.contactcard;

import android.os.Parcel;
import android.os.Parcelable;

final class LocationDataCreator implements Parcelable.Creator<LocationData> {
    @Override
    public LocationData createFromParcel(Parcel in) {
        return new LocationData(in);
    }

    @Override
    public LocationData[] newArray(int size) {
        return new LocationData[size];
    }
}
