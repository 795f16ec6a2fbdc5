/*
 * Android Parcelable.Creator that rebuilds a LocalNotificationCampaign through its Parcel
 * constructor and allocates typed arrays of that campaign type.
 */
package com.dorbevex.android.internal.object.campaigns;

import android.os.Parcel;
import android.os.Parcelable;

final class LocalNotificationCampaignCreator implements Parcelable.Creator<LocalNotificationCampaign> {
    @Override
    public LocalNotificationCampaign createFromParcel(Parcel in) {
        return new LocalNotificationCampaign(in);
    }

    @Override
    public LocalNotificationCampaign[] newArray(int size) {
        return new LocalNotificationCampaign[size];
    }
}
