/*
 * Final result receiver for the licenses ordered broadcast sent by LegalNoticesActivity. It builds
 * a list that starts with four fixed licenses taken from string resources. It then adds each
 * License found in the broadcast's result extras that the list does not already contain. Finally
 * it hands the list to a new LicenseAdapter on the activity's list view.
 */
package com.orange.phone.settings.about;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;

import com.orange.labs.dialler.R;
import com.orange.phone.license.License;

import java.util.ArrayList;
import java.util.List;

class LicenseReceiver extends BroadcastReceiver {

    /**
     * Containing activity
     */
    final LegalNoticesActivity activity;

    LicenseReceiver(LegalNoticesActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // Resources come from the activity, not the receiver's context argument, so the strings
        // follow the activity's configuration.
        Resources resources = activity.getResources();

        // The fixed entries stay first and in this order; licenses added by other receivers come
        // after them.
        List<License> licenses = new ArrayList<>();
        licenses.add(new License(resources, R.string.copyright_google_title, R.string.copyright_google_author,
                R.string.copyright_google_license, R.string.copyright_google_project_url,
                R.string.copyright_google_license_url));
        licenses.add(new License(resources, R.string.copyright_viewpager_title,
                R.string.copyright_viewpager_author, R.string.copyright_viewpager_license,
                R.string.copyright_viewpager_project_url, R.string.copyright_viewpager_license_url));

        licenses.add(new License(resources, R.string.copyright_glide_title, R.string.copyright_glide_author,
                R.string.copyright_glide_license, R.string.copyright_glide_project_url,
                R.string.copyright_glide_license_url));

        licenses.add(new License(resources, R.string.copyright_shortcutbadger_title,
                R.string.copyright_shortcutbadger_author, R.string.copyright_shortcutbadger_license,
                R.string.copyright_shortcutbadger_project_url, R.string.copyright_shortcutbadger_license_url));

        // Passing true makes the call return an empty Bundle rather than null when no receiver
        // added extras, so the loop just does nothing in that case.
        Bundle licensesBundle = getResultExtras(true);
        for (String key : licensesBundle.keySet()) {
            // Each value is cast to License, so any other value type under any key throws here.
            // Null values are skipped, and duplicates are skipped according to License.equals
            // through List.contains.
            License license = (License) licensesBundle.get(key);
            if ((license != null) && !licenses.contains(license)) {
                licenses.add(license);
            }
        }
        // A new adapter replaces any earlier one each time a result arrives, so the list shows the
        // latest merged set.
        activity.licenseList.setAdapter(new LicenseAdapter(licenses));
    }
}
