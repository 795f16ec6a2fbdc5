/*
 * Called by SpherePopup when the user picks a sphere that is not the current one.
 */
package com.orange.phone.sphere;

interface SelectionListener {
    void onSphereSelected(Sphere sphere);
}
