/*
 * Caches the child views of one contact card row so binding code such as PhoneData.bind can set
 * text, images, tags and visibility without repeated lookups. The constructor also sets the
 * default call and message images. It shows the secondary image only when the sphere manager
 * reports it enabled.
 */
package com.orange.phone.contact.contactcard;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orange.labs.dialler.R;
import com.orange.phone.sphere.SphereManager;
import com.orange.phone.widget.CustomTextClock;

class ContactCardViewHolder {
    View itemView;
    TextView primaryInfo;
    TextView recentBadge;
    TextView secondaryInfo;
    View dateInfoView;
    CustomTextClock dateClock;
    ImageView primaryImage;
    ImageView secondaryImage;
    RelativeLayout rootLayout;
    ImageView defaultIcon;

    ContactCardViewHolder(View view) {
        itemView = view;
        primaryInfo = (TextView) view.findViewById(R.id.contactCardPrimaryInfo);
        recentBadge = (TextView) view.findViewById(R.id.contactCardRecent);
        secondaryInfo = (TextView) view.findViewById(R.id.contactCardSecondaryInfo);
        dateInfoView = view.findViewById(R.id.contactCardDateInfo);
        dateClock = (CustomTextClock) view.findViewById(R.id.contactCardDateInfoClock);
        LinearLayout centralArea = (LinearLayout) view.findViewById(R.id.contactCardListItemCentralArea);
        primaryImage = (ImageView) view.findViewById(R.id.contactCardPrimaryImage);
        primaryImage.setImageResource(R.drawable.ic_callback_contact);
        secondaryImage = (ImageView) view.findViewById(R.id.contactCardSecondaryImage);
        // Visibility is decided once, at construction; PhoneData.bind never changes it, so a
        // reused holder keeps the value from when it was created.
        if (SphereManager.getInstance().isEnabled()) {
            secondaryImage.setVisibility(View.VISIBLE);
        } else {
            secondaryImage.setVisibility(View.GONE);
        }
        secondaryImage.setImageResource(R.drawable.ic_sendmessage);
        rootLayout = (RelativeLayout) view.findViewById(R.id.layout);
        defaultIcon = (ImageView) view.findViewById(R.id.isdefault);
    }
}
