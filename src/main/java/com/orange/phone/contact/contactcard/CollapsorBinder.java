/*
 * Switches the contact card's "more/less" row between its collapsed and expanded looks by setting
 * its label, its icon and a matching content description on the row.
 */
package com.orange.phone.contact.contactcard;

import android.view.View;

import com.orange.labs.dialler.R;

class CollapsorBinder {

    static void setCollapsed(CollapsorViewHolder viewHolder, boolean collapsed) {
        if (collapsed) {
            viewHolder.collapsorText.setText(R.string.contactCard_info_collapsor_more);
            viewHolder.collapsorImage.setImageResource(R.drawable.ic_seemore);
            ((View) viewHolder.collapsorText.getParent()).setContentDescription(
                    viewHolder.collapsorText.getContext().getString(R.string.contactCard_info_collapsor_more));
        } else {
            viewHolder.collapsorText.setText(R.string.contactCard_info_collapsor_less);
            viewHolder.collapsorImage.setImageResource(R.drawable.ic_seeless);
            ((View) viewHolder.collapsorText.getParent()).setContentDescription(
                    viewHolder.collapsorText.getContext().getString(R.string.contactCard_info_collapsor_less));
        }
    }
}
