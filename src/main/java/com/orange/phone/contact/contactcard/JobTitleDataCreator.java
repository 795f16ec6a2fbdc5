/*
 * Rebuilds a JobTitleData from a Parcel through its Parcel constructor and allocates JobTitleData
 * arrays for Parcelable.
 */
package com.orange.phone.contact.contactcard;

import android.os.Parcel;
import android.os.Parcelable;

final class JobTitleDataCreator implements Parcelable.Creator<JobTitleData> {
    @Override
    public JobTitleData createFromParcel(Parcel in) {
        return new JobTitleData(in);
    }

    @Override
    public JobTitleData[] newArray(int size) {
        return new JobTitleData[size];
    }
}
