/*
 * Parcelable creator that rebuilds AliasAuthenticateNumberActivity.ActivityHolder objects from a
 * Parcel through the holder's Parcel constructor, and allocates typed arrays of the requested size
 * when unparcelling.
 */
package com.orange.phone.business.alias.activity;

import android.os.Parcel;
import android.os.Parcelable;

final class ActivityHolderCreator implements Parcelable.Creator<AliasAuthenticateNumberActivity.ActivityHolder> {

    @Override
    public AliasAuthenticateNumberActivity.ActivityHolder createFromParcel(Parcel parcel) {
        return new AliasAuthenticateNumberActivity.ActivityHolder(parcel);
    }

    @Override
    public AliasAuthenticateNumberActivity.ActivityHolder[] newArray(int size) {
        return new AliasAuthenticateNumberActivity.ActivityHolder[size];
    }
}
