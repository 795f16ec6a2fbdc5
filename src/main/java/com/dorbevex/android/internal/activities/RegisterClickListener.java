/*
 * Starts device registration when clicked. With a non-empty registration token, it shows a
 * cancelable progress dialog and runs a new RegisterDeviceTask with that token, storing both on
 * the activity. With a null or empty token, it only shows an error toast.
 */
package com.dorbevex.android.internal.activities;

import android.app.ProgressDialog;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

class RegisterClickListener implements View.OnClickListener {
    final DeviceIdActivity activity;

    RegisterClickListener(DeviceIdActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        if (TextUtils.isEmpty(this.activity.registrationToken)) {
            Toast.makeText(this.activity, "Unknown error occurred", 1).show();
            return;
        }
        this.activity.progressDialog = ProgressDialog.show(this.activity, "Device registration", " Waiting", true);
        this.activity.progressDialog.setCancelable(true);
        // The activity itself receives the cancel callback.
        this.activity.progressDialog.setOnCancelListener(this.activity);
        // A new task is created on every click, because an AsyncTask instance can be executed only
        // once.
        this.activity.sdk = new RegisterDeviceTask(this.activity);
        this.activity.sdk.execute(new String[]{this.activity.registrationToken});
    }
}
