/*
 * Caches the views of one search-contact row, looked up once by id from the inflated row so that
 * binding does not repeat findViewById. It also holds the background task tied to the row.
 */
package com.orange.phone.list.search;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.QuickContactBadge;
import android.widget.TextView;

import com.orange.labs.dialler.R;

class ContactViewHolder {
    /**
     * Raw AsyncTask type, so any task kind can be stored for this row.
     */
    AsyncTask loadTask;
    LinearLayout mainZone;
    TextView nameView;
    TextView labelView;
    TextView numberView;
    QuickContactBadge avatarView;
    LinearLayout primaryActionZone;
    ImageView blockImage;
    ImageView premiumImage;
    ImageView primaryActionButton;
    ContactViewHolder(View view) {
        mainZone = (LinearLayout) view.findViewById(R.id.search_contact_main_zone);
        nameView = (TextView) view.findViewById(R.id.search_contact_name);
        labelView = (TextView) view.findViewById(R.id.search_contact_label);
        numberView = (TextView) view.findViewById(R.id.search_contact_number);
        avatarView = (QuickContactBadge) view.findViewById(R.id.search_contact_avatar);
        // The work-profile badge is only looked up into a local and is not kept on the holder.
        ImageView workProfileBadge = (ImageView) view.findViewById(R.id.search_contact_work_profile_badge);
        primaryActionZone = (LinearLayout) view.findViewById(R.id.primary_action_zone);

        // With clicking disabled, taps on the avatar are not handled by the badge itself.
        avatarView.setClickable(false);

        blockImage = (ImageView) view.findViewById(R.id.search_contact_block_image);
        premiumImage = (ImageView) view.findViewById(R.id.search_contact_premium_image);
        primaryActionButton = (ImageView) view.findViewById(R.id.primary_action_button);
    }
}
