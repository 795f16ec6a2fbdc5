package com.dorbevex.android.internal.activities;

import android.content.Intent;
import android.view.View;

class RestartAppListener implements View.OnClickListener {
    RestartAppListener(DeviceIdActivity activity) {
    }

    public void onClick(View v) {
        Intent i = v.getContext().getPackageManager().getLaunchIntentForPackage(v.getContext().getPackageName());
        // Apps without a launcher entry give null, and then nothing happens.
        if (i != null) {
            // new task, clear top, clear task
            i.addFlags(268435456);
            i.addFlags(67108864);
            i.addFlags(32768);
            v.getContext().startActivity(i);
        }
    }
}
