/*
 * Parcelable creator that rebuilds Details objects from a Parcel and allocates typed arrays of
 * them.
 */
package com.dorbevex.android.internal.logger;

import android.os.Parcel;
import android.os.Parcelable;

final class DetailsCreator implements Parcelable.Creator<Details> {
    @Override
    public Details createFromParcel(Parcel parcel) {
        return new Details(parcel);
    }

    @Override
    public Details[] newArray(int i) {
        return new Details[i];
    }
}
