/*
 * List entry for blocking a number: the number is the primary text with an empty secondary text,
 * and bind adds a tinted block icon and one click listener.
 */
package com.orange.phone.contact.contactcard;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;

import com.orange.labs.dialler.R;

public class BlockCallerData extends TextData {
    public static final Parcelable.Creator CREATOR = new BlockCallerDataCreator();

    /**
     * Calls the base binding first, then replaces the primary image with a tinted icon. mutate()
     * gives this drawable its own state, so the tint does not reach other users of the same
     * resource. The same listener goes on row, image, text and layout, so a tap on any of them
     * triggers it.
     */
    public void bind(ContactInfoViewHolder contactInfoViewHolder, View.OnClickListener onClickListener) {
        super.bind(contactInfoViewHolder);

        Context context = contactInfoViewHolder.primaryImage.getContext();
        // tint the icon
        Drawable icon = context.getDrawable(R.drawable.ic_blocknumber);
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

    public BlockCallerData(String number) {
        super(number, "");
    }

    BlockCallerData(Parcel in) {
        super(in);
    }
}
