/*
 * Looks up the five child views of one sphere list row by their ids, so that SphereAdapter can
 * fill in the icon, label, tinted frame and count badge; the casts require the row layout to use
 * exactly these view types.
 */
package com.orange.phone.sphere;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class ItemViewHolder {
    LinearLayout container;
    ImageView icon;
    TextView label;
    FrameLayout iconFrame;
    TextView countText;

    ItemViewHolder(final View convertView) {
        container = (LinearLayout) convertView.findViewById(ViewIds.sphereItemContainer);
        icon = (ImageView) convertView.findViewById(ViewIds.sphereItemIcon);
        label = (TextView) convertView.findViewById(ViewIds.sphereItemLabel);
        iconFrame = (FrameLayout) convertView.findViewById(ViewIds.sphereItemIconFrame);
        countText = (TextView) convertView.findViewById(ViewIds.sphereItemCount);
    }
}
