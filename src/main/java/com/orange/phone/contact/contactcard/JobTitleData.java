/*
 * A contact's job title, shown with the job title icon; text and parcel handling come from
 * TextData.
 */
package com.orange.phone.contact.contactcard;

import android.os.Parcel;
import android.os.Parcelable;

import com.orange.labs.dialler.R;

public class JobTitleData extends TextData {
    /**
     * Used by Parcelable to read the lists built by ContactCardLoader back out of the intent.
     */
    public static final Parcelable.Creator<JobTitleData> CREATOR = new JobTitleDataCreator();

    public JobTitleData(String title, String description) {
        super(title, description);
    }

    JobTitleData(Parcel in) {
        super(in);
    }

    @Override
    int getIconResource() {
        return R.drawable.ic_title;
    }
}
