/*
 * Rebuilds ExternalProviderInfo objects through their package-private Parcel constructor, and
 * allocates typed arrays for the Parcelable framework.
 */
package com.orange.phone.contact.external;

import android.os.Parcel;
import android.os.Parcelable;

final class ExternalProviderInfoCreator implements Parcelable.Creator {
    @Override
    public ExternalProviderInfo createFromParcel(Parcel source) {
        return new ExternalProviderInfo(source);
    }

    @Override
    public ExternalProviderInfo[] newArray(int size) {
        return new ExternalProviderInfo[size];
    }
}
