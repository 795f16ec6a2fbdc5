/*
 * Click handler for the About screen's legal notices row: it starts LegalNoticesActivity from the
 * stored AboutActivity.
 */
package com.orange.phone.settings.about;

import android.content.Intent;
import android.view.View;

class LegalNoticesClickListener implements View.OnClickListener {

    final AboutActivity activity;

    LegalNoticesClickListener(AboutActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        Intent legalNoticesIntent = new Intent(activity.getApplicationContext(), LegalNoticesActivity.class);
        activity.startActivity(legalNoticesIntent);
    }

}
