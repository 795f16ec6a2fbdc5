/*
 * A contact's company name, shown with the organisation icon; text and parcel handling come from
 * TextData.
 */
package com.orange.phone.contact.contactcard;

import android.os.Parcel;
import android.os.Parcelable;

import com.orange.labs.dialler.R;

public class OrganizationData extends TextData {
    /**
     * Used by Parcelable to read the organization list back out of the intent that
     * ContactCardLoader fills.
     */
    public static final Parcelable.Creator<OrganizationData> CREATOR = new OrganizationDataCreator();

    public OrganizationData(String title, String description) {
        super(title, description);
    }

    OrganizationData(Parcel in) {
        super(in);
    }

    @Override
    int getIconResource() {
        return R.drawable.ic_organisation;
    }
}
