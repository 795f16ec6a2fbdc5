/*
 * Opens the settings screen from the main activity's action bar; the activity is kept only to
 * start the intent from.
 */
package com.orange.phone;

import android.content.Intent;
import android.view.View;

import com.orange.phone.settings.DialerSettingsActivity;

/**
 * Click on the settings button of the action bar: opens the settings.
 */
class SettingsClickListener implements View.OnClickListener {

    final DialtactsActivity activity;

    SettingsClickListener(DialtactsActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        activity.startActivity(new Intent(activity, DialerSettingsActivity.class));
    }
}
