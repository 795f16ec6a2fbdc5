/*
 * Rebuilds DisplayOption objects from a Parcel by handing the parcel to the DisplayOption
 * constructor, and allocates empty arrays of the requested size.
 */
package com.dorbevex.android.internal.object.campaigns.option;

import android.os.Parcel;
import android.os.Parcelable;

final class DisplayOptionCreator implements Parcelable.Creator<DisplayOption> {

    @Override
    public DisplayOption createFromParcel(Parcel source) {
        return new DisplayOption(source);
    }

    @Override
    public DisplayOption[] newArray(int size) {
        return new DisplayOption[size];
    }

}
