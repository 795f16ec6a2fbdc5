/*
 * Android Parcelable.Creator that rebuilds an EvaluationCampaign through its Parcel constructor
 * and allocates typed EvaluationCampaign arrays.
 */
package com.dorbevex.android.internal.object.campaigns;

import android.os.Parcel;
import android.os.Parcelable;

final class EvaluationCampaignCreator implements Parcelable.Creator<EvaluationCampaign> {
    @Override
    public EvaluationCampaign createFromParcel(Parcel in) {
        return new EvaluationCampaign(in);
    }

    @Override
    public EvaluationCampaign[] newArray(int size) {
        return new EvaluationCampaign[size];
    }
}
