/*
 * Parcelable creator: createFromParcel passes the parcel to PremiumNumberInfo's parcel
 * constructor, and newArray allocates a typed array of nulls.
 */
package com.orange.phone.premiumnumber;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Rebuilds a PremiumNumberInfo from the parcel that its writeToParcel wrote.
 */
class PremiumNumberInfoCreator implements Parcelable.Creator {

    @Override
    public PremiumNumberInfo createFromParcel(Parcel in) {
        return new PremiumNumberInfo(in);
    }

    @Override
    public PremiumNumberInfo[] newArray(int size) {
        return new PremiumNumberInfo[size];
    }
}
