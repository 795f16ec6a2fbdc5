/*
 * Click handler that opens the URL from the primezone_url string resource with an ACTION_VIEW
 * intent, through ActivityHelper.startActivitySafe.
 */
package com.orange.phone.settings.about;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.orange.labs.dialler.R;
import com.orange.phone.util.ActivityHelper;

class PrimezoneClickListener implements View.OnClickListener {

    final AboutActivity activity;

    PrimezoneClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        // The URL is read from the activity's resources at click time, but the launch uses the
        // clicked view's context.
        final Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(activity.getString(R.string.primezone_url)));
        ActivityHelper.startActivitySafe(view.getContext(), intent);
    }

}
