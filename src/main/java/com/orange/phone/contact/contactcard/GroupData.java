/*
 * Group entry of the contact card: a TextData shown with the group icon, which can also be
 * restored from a Parcel through CREATOR.
 */
package com.orange.phone.contact.contactcard;

import android.os.Parcel;
import android.os.Parcelable;

import com.orange.labs.dialler.R;

public class GroupData extends TextData {

    GroupData(String primaryText, String secondaryText) {
        super(primaryText, secondaryText);
    }

    GroupData(Parcel in) {
        super(in);
    }

    @Override
    int getIconResource() {
        return R.drawable.ic_group;
    }

    public static final Parcelable.Creator CREATOR = new GroupDataCreator();
}
