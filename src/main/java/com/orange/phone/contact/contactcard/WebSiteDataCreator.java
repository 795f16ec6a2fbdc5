/*
 * Rebuilds WebSiteData objects from a Parcel through WebSiteData's Parcel constructor, and
 * allocates arrays of that type with the requested size.
 */
package com.orange.phone.contact.contactcard;

import android.os.Parcel;
import android.os.Parcelable;

final class WebSiteDataCreator implements Parcelable.Creator<WebSiteData> {
    WebSiteDataCreator() {
    }

    public WebSiteData createFromParcel(Parcel source) {
        return new WebSiteData(source);
    }

    public WebSiteData[] newArray(int size) {
        return new WebSiteData[size];
    }
}
