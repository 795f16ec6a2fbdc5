/*
 * Android Parcelable.Creator that rebuilds a ClassicCampaign through its Parcel constructor and
 * allocates typed ClassicCampaign arrays.
 */
package com.dorbevex.android.internal.object.campaigns;

import android.os.Parcel;
import android.os.Parcelable;

final class ClassicCampaignCreator implements Parcelable.Creator<ClassicCampaign> {
    @Override
    public ClassicCampaign createFromParcel(Parcel in) {
        return new ClassicCampaign(in);
    }

    @Override
    public ClassicCampaign[] newArray(int size) {
        return new ClassicCampaign[size];
    }
}
