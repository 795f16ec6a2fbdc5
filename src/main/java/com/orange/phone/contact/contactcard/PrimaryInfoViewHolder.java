/*
 * Caches the views of a row that shows only primary information. Unlike ContactInfoViewHolder, it
 * hides the secondary text view when constructed, keeps no reference to it, and makes every field
 * final.
 */
package com.orange.phone.contact.contactcard;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orange.labs.dialler.R;

class PrimaryInfoViewHolder {
    final TextView primaryInfo;
    final ImageView primaryImage;
    final RelativeLayout layout;
    final View view;

    PrimaryInfoViewHolder(View view) {
        this.view = view;
        primaryInfo = (TextView) view.findViewById(R.id.contactCardPrimaryInfo);
        primaryImage = (ImageView) view.findViewById(R.id.contactCardPrimaryImage);
        // GONE removes the secondary text from layout entirely, so it takes up no space in the
        // row.
        view.findViewById(R.id.contactCardSecondaryInfo).setVisibility(View.GONE);
        layout = (RelativeLayout) view.findViewById(R.id.layout);
    }
}
