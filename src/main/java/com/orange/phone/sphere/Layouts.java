/*
 * Holds the layout resource ids of the sphere picker row and of the sphere switch progress
 * overlay.
 */
package com.orange.phone.sphere;

import com.orange.labs.dialler.R;

/**
 * Layouts of the sphere picker and of the sphere switch overlay.
 */
final class Layouts {
    static final int sphereItem = R.layout.sphere_item;
    static final int overlayProgressBar = R.layout.od_overlay_progress_bar_activity;
}
