/*
 * Holds one contact data row of an external provider: its row id and the number to display. It is
 * parceled as two strings, the id first and then the number, and the Parcel constructor reads them
 * back in that same order.
 */
package com.orange.phone.contact.external;

import android.os.Parcel;
import android.os.Parcelable;

public class ExternalProviderRawElement implements Parcelable {
    private String displayNumber;
    private String id;

    public String getDisplayNumber() {
        return displayNumber;
    }

    public String getId() {
        return id;
    }

    public ExternalProviderRawElement(String id, String displayNumber) {
        this.id = id;
        this.displayNumber = displayNumber;
    }

    @Override
    public String toString() {
        return "id: " + id + " displayNumber: " + displayNumber;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order here must match the Parcel constructor, which reads id before displayNumber.
        dest.writeString(id);
        dest.writeString(displayNumber);
    }

    public static final Parcelable.Creator CREATOR = new ExternalProviderRawElementCreator();

    ExternalProviderRawElement(Parcel in) {
        id = in.readString();
        displayNumber = in.readString();
    }
}
