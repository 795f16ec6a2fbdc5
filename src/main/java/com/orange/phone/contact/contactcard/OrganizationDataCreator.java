/*
 * Rebuilds OrganizationData objects and arrays from a Parcel for the Parcelable framework.
 */
package com.orange.phone.contact.contactcard;

import android.os.Parcel;
import android.os.Parcelable;

final class OrganizationDataCreator implements Parcelable.Creator {
    public OrganizationData createFromParcel(Parcel in) {
        return new OrganizationData(in);
    }

    public OrganizationData[] newArray(int size) {
        return new OrganizationData[size];
    }
}
