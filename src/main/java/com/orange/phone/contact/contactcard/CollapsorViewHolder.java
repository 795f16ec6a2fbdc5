/*
 * Looks up, once, the label and the icon of the collapsor row so that CollapsorBinder can restyle
 * them without searching the view again.
 */
package com.orange.phone.contact.contactcard;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.orange.labs.dialler.R;

class CollapsorViewHolder {
    TextView collapsorText;
    ImageView collapsorImage;

    /**
     * The given view must contain both ids, or the fields stay null and binding fails later.
     */
    CollapsorViewHolder(View collapsorView) {
        collapsorText = (TextView) collapsorView.findViewById(R.id.contact_card_info_collapsor_text);
        collapsorImage = (ImageView) collapsorView.findViewById(R.id.contact_card_info_collapsor_image);
    }
}
