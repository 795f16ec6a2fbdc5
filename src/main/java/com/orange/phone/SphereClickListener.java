/*
 * Builds the sphere list anew on every click, so the picker shows the current call counts, and
 * anchors the picker on the clicked view.
 */
package com.orange.phone;

import android.view.View;

import com.orange.phone.sphere.SphereManager;

/**
 * Click on the sphere name of the action bar: offers the other spheres, each with its count of
 * calls, and recreates the screen on the chosen one.
 */
class SphereClickListener implements View.OnClickListener {

    final DialtactsActivity activity;

    SphereClickListener(DialtactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        SphereManager.getInstance().showSpherePicker(activity, view,
                new DialtactsSphereDataProvider(activity).getSphereItems(activity));
    }
}
