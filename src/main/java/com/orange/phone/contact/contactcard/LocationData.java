/*
 * A postal address shown with the location icon, with a spoken description that includes the
 * address type when there is one.
 */
package com.orange.phone.contact.contactcard;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.orange.labs.dialler.R;

public class LocationData extends TextData {
    public static final Parcelable.Creator<LocationData> CREATOR = new LocationDataCreator();

    @Override
    String getContentDescription(Context context) {
        return !TextUtils.isEmpty(getSecondaryText())
                ? context.getString(R.string.location_value_on_contentDescription, getPrimaryText(), getSecondaryText())
                : context.getString(R.string.location_value_contentDescription, getPrimaryText());
    }

    public LocationData(String address, String description) {
        super(address, description);
    }

    LocationData(Parcel in) {
        super(in);
    }

    @Override
    int getIconResource() {
        return R.drawable.ic_location;
    }
}
