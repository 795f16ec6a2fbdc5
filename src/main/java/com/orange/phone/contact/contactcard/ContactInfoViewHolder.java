/*
 * Caches the views of a contact-card info row: primary and secondary text, primary image and the
 * enclosing layout. Each is found once by id from the row view.
 */
package com.orange.phone.contact.contactcard;

import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orange.labs.dialler.R;

class ContactInfoViewHolder {
    TextView primaryInfo;
    TextView secondaryInfo;
    RelativeLayout layout;
    ImageView primaryImage;
    View view;

    ContactInfoViewHolder(View view) {
        this.view = view;
        secondaryInfo = (TextView) view.findViewById(R.id.contactCardSecondaryInfo);
        primaryInfo = (TextView) view.findViewById(R.id.contactCardPrimaryInfo);
        // Long primary text is cut with an ellipsis at its end instead of at the start or middle.
        primaryInfo.setEllipsize(TextUtils.TruncateAt.END);
        layout = (RelativeLayout) view.findViewById(R.id.layout);
        primaryImage = (ImageView) view.findViewById(R.id.contactCardPrimaryImage);
    }
}
