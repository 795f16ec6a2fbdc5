/*
 * Android Parcelable.Creator that rebuilds an InAppTemplateCampaign through its Parcel constructor
 * and allocates typed InAppTemplateCampaign arrays.
 */
package com.dorbevex.android.internal.object.campaigns;

import android.os.Parcel;
import android.os.Parcelable;

final class InAppTemplateCampaignCreator implements Parcelable.Creator<InAppTemplateCampaign>
{
    @Override
    public InAppTemplateCampaign createFromParcel(Parcel in) {
        return new InAppTemplateCampaign(in);
    }

    @Override
    public InAppTemplateCampaign[] newArray(int size) {
        return new InAppTemplateCampaign[size];
    }
}
