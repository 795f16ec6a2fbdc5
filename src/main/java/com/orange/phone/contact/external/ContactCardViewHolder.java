/*
 * Finds the text, image and layout views of a contact card once, so that
 * ExternalProviderData.bindView can fill them in and attach its click listener to the layout.
 */
package com.orange.phone.contact.external;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orange.labs.dialler.R;

public class ContactCardViewHolder {
    final View root;
    final TextView primaryInfo;
    final TextView secondaryInfo;
    final ImageView image;
    final RelativeLayout layout;

    public ContactCardViewHolder(View view) {
        this.root = view;

        this.primaryInfo = (TextView) view.findViewById(R.id.contactCardPrimaryInfo);
        this.secondaryInfo = (TextView) view.findViewById(R.id.contactCardSecondaryInfo);
        this.image = (ImageView) view.findViewById(R.id.contactCardPrimaryImage);
        // The card starts with the default callback icon, which is also bindView's fallback when
        // the provider app's icon cannot be loaded.
        this.image.setImageResource(R.drawable.ic_callback_contact);

        this.layout = (RelativeLayout) view.findViewById(R.id.layout);
    }
}
