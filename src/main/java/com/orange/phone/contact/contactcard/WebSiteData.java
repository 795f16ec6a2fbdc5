/*
 * Represents a website entry as TextData, with the site as primary text, a localised website
 * accessibility description and the web icon.
 */
package com.orange.phone.contact.contactcard;

import android.content.Context;
import android.os.Parcel;
import android.os.Parcelable;

import com.orange.labs.dialler.R;

public class WebSiteData extends TextData {

    public static final Parcelable.Creator CREATOR = new WebSiteDataCreator();

    @Override
    String getContentDescription(Context context) {
        return context.getString(R.string.website_contentDescription, getPrimaryText());
    }

    /**
     * countryName is stored as the secondary text shown under the site.
     */
    WebSiteData(String webSite, String countryName) {
        super(webSite, countryName);
    }

    WebSiteData(Parcel in) {
        super(in);
    }

    @Override
    int getIconResource() {
        return R.drawable.ic_siteweb;
    }
}
