/*
 * Parcelable creator that rebuilds Log objects from a Parcel and allocates typed arrays of them.
 */
package com.dorbevex.android.internal.logger;

import android.os.Parcel;
import android.os.Parcelable;

final class LogCreator implements Parcelable.Creator<Log> {
    @Override
    public Log createFromParcel(Parcel parcel) {
        return new Log(parcel);
    }

    @Override
    public Log[] newArray(int i) {
        return new Log[i];
    }
}
