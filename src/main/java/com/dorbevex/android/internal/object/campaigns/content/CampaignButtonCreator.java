/*
 * Android Parcelable.Creator that rebuilds a CampaignButton through its Parcel constructor and
 * allocates typed CampaignButton arrays.
 */
package com.dorbevex.android.internal.object.campaigns.content;

import android.os.Parcel;
import android.os.Parcelable;

final class CampaignButtonCreator implements Parcelable.Creator<CampaignButton> {
    @Override
    public CampaignButton createFromParcel(Parcel in) {
        return new CampaignButton(in);
    }

    @Override
    public CampaignButton[] newArray(int size) {
        return new CampaignButton[size];
    }
}
