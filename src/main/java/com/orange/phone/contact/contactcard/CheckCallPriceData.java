/*
 * Text entry for checking a call price; it keeps both texts of TextData and only changes the icon
 * to the international call drawable.
 */
package com.orange.phone.contact.contactcard;

import android.os.Parcel;
import android.os.Parcelable;

import com.orange.labs.dialler.R;

public class CheckCallPriceData extends TextData {
    public static final Parcelable.Creator CREATOR = new CheckCallPriceDataCreator();

    public CheckCallPriceData(String primaryText, String secondaryText) {
        super(primaryText, secondaryText);
    }

    CheckCallPriceData(Parcel in) {
        super(in);
    }

    @Override
    int getIconResource() {
        return R.drawable.ic_internationalcall;
    }
}
