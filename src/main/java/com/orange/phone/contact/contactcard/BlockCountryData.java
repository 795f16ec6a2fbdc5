/*
 * List entry for blocking a country: the country code is the primary text with an empty secondary
 * text, and bind adds a tinted block-country icon and one click listener.
 */
package com.orange.phone.contact.contactcard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.orange.labs.dialler.R;

public class BlockCountryData extends TextData {
    public static final Parcelable.Creator CREATOR = new BlockCountryDataCreator();

    /**
     * Runs the base binding, then swaps in a tinted icon. mutate() keeps the tint from reaching
     * other users of the same drawable resource. The same listener is set on row, image, text and
     * layout, so a tap on any of them triggers it.
     */
    public void bind(ContactInfoViewHolder contactInfoViewHolder, View.OnClickListener onClickListener) {
        super.bind(contactInfoViewHolder);

        Context context = contactInfoViewHolder.primaryImage.getContext();
        // tint the icon
        Drawable icon = context.getDrawable(R.drawable.ic_blockcountry);
        if (icon != null) {
            icon.mutate();
            icon.setTint(context.getColor(R.color.cfont_03));
        }
        contactInfoViewHolder.primaryImage.setImageDrawable(icon);

        contactInfoViewHolder.view.setOnClickListener(onClickListener);
        contactInfoViewHolder.primaryImage.setOnClickListener(onClickListener);
        contactInfoViewHolder.primaryInfo.setOnClickListener(onClickListener);
        contactInfoViewHolder.layout.setOnClickListener(onClickListener);
    }

    public BlockCountryData(String countryCode) {
        super(countryCode, "");
    }

    BlockCountryData(Parcel in) {
        super(in);
    }
}
