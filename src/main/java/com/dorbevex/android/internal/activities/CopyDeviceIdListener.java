/*
 * Copies the device id from Configuration to the system clipboard when the view is clicked, then
 * shows a short toast. If the clipboard service is unavailable, nothing is copied or shown.
 */
package com.dorbevex.android.internal.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.view.View;
import android.widget.Toast;

import com.dorbevex.android.internal.Configuration;

class CopyDeviceIdListener implements View.OnClickListener {
    final DeviceIdActivity activity;

    CopyDeviceIdListener(DeviceIdActivity activity) {
        this.activity = activity;
    }

    public void onClick(View v) {
        ClipboardManager clipboard = (ClipboardManager) this.activity.getSystemService("clipboard");
        if (clipboard != null) {
            // The device id is used as both the clip label and the clip text.
            clipboard.setPrimaryClip(ClipData.newPlainText(Configuration.getDeviceId(), Configuration.getDeviceId()));
            Toast.makeText(v.getContext(), "Device Id copied", 0).show();
        }
    }
}
