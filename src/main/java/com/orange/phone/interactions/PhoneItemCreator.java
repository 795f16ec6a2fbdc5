/*
 * Rebuilds PhoneItem objects from a Parcel for PhoneItem.CREATOR and allocates typed arrays of the
 * requested size.
 */
package com.orange.phone.interactions;

import android.os.Parcel;
import android.os.Parcelable;

final class PhoneItemCreator implements Parcelable.Creator
{
    @Override
    public PhoneItem createFromParcel(Parcel in)
    {
        return new PhoneItem(in);
    }

    @Override
    public PhoneItem[] newArray(int size)
    {
        return new PhoneItem[size];
    }
}
