/*
 * Android Parcelable.Creator that rebuilds an InAppUrlCampaign through its Parcel constructor and
 * allocates typed InAppUrlCampaign arrays.
 */
package com.dorbevex.android.internal.object.campaigns;

import android.os.Parcel;
import android.os.Parcelable;

final class InAppUrlCampaignCreator implements Parcelable.Creator<InAppUrlCampaign> {
    @Override
    public InAppUrlCampaign createFromParcel(Parcel in) {
        return new InAppUrlCampaign(in);
    }

    @Override
    public InAppUrlCampaign[] newArray(int size) {
        return new InAppUrlCampaign[size];
    }
}
