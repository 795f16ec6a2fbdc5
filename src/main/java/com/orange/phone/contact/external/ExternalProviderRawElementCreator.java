/*
 * Rebuilds ExternalProviderRawElement objects through their package-private Parcel constructor,
 * and allocates typed arrays for the Parcelable framework.
 */
package com.orange.phone.contact.external;

import android.os.Parcel;
import android.os.Parcelable;

final class ExternalProviderRawElementCreator implements Parcelable.Creator {
    @Override
    public ExternalProviderRawElement createFromParcel(Parcel source) {
        return new ExternalProviderRawElement(source);
    }

    @Override
    public ExternalProviderRawElement[] newArray(int size) {
        return new ExternalProviderRawElement[size];
    }
}
