/*
 * Gathers the view ids of a sphere picker row: its container, icon, label, icon frame and count.
 */
package com.orange.phone.sphere;

import com.orange.labs.dialler.R;

/**
 * Ids of the views of a sphere picker row.
 */
final class ViewIds {
    static final int sphereItemContainer = R.id.sphere_item_container;
    static final int sphereItemIcon = R.id.sphere_item_icon;
    static final int sphereItemLabel = R.id.sphere_item_label;
    static final int sphereItemIconFrame = R.id.sphere_item_icon_frame;
    static final int sphereItemCount = R.id.sphere_item_count;
}
