/*
 * Shows the legal notices screen: a list whose header holds optional text sections, followed by a
 * list of software licenses. onCreate builds the header, then sends an ordered broadcast limited
 * to this app's own package. LicenseReceiver runs as the final receiver, merges any licenses that
 * earlier receivers left in the result extras with four built-in ones, and sets the list adapter.
 * The list and receiver are fields so the receiver can reach the list after onCreate returns.
 */
package com.orange.phone.settings.about;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.orange.labs.dialler.R;
import com.orange.phone.ODActivity;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.analytics.Tag;

public class LegalNoticesActivity extends ODActivity {

    /**
     * Package-private because LicenseReceiver sets its adapter when the broadcast completes. It is
     * null until onCreate runs.
     */
    ListView licenseList;
    /**
     * Built at field initialization and holding this activity, so the same receiver instance is
     * used as the result receiver for the broadcast.
     */
    private BroadcastReceiver licenseReceiver = new LicenseReceiver(this);

    @Override
    protected Tag.Activity getTrackingTag() {
        return CoreTag.Activity.LEGAL_NOTICES;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.legal_notices_activity);
        showTitleRes(R.string.helpAndFeedback_about_legal_notices);
        licenseList = (ListView) findViewById(R.id.legal_copyright_list);
        // Inflated with no parent because ListView.addHeaderView attaches it below.
        View headerView = getLayoutInflater().inflate(R.layout.legal_notices_header, null);

        // Each of the four sections is made visible only when its string resource is not empty;
        // otherwise its views keep the visibility set in the header layout. This lets a build
        // leave a section out by giving it an empty string.
        if (!TextUtils.isEmpty(getString(R.string.helpAndFeedback_about_legal_notices_credits))) {
            headerView.findViewById(R.id.helpAndFeedback_about_legal_notices_credits_summary)
                    .setVisibility(View.VISIBLE);
            headerView.findViewById(R.id.helpAndFeedback_about_legal_notices_credits)
                    .setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(getString(R.string.helpAndFeedback_about_legal_notices_contact_section))) {
            headerView.findViewById(R.id.helpAndFeedback_about_legal_notices_contact_summary)
                    .setVisibility(View.VISIBLE);
            headerView.findViewById(R.id.helpAndFeedback_about_legal_notices_contact_section)
                    .setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(getString(R.string.helpAndFeedback_about_legal_notices_improvement_section))) {
            headerView.findViewById(R.id.helpAndFeedback_about_legal_notices_improvement_summary)
                    .setVisibility(View.VISIBLE);
            TextView improvementTextView = (TextView) headerView.findViewById(R.id
                    .helpAndFeedback_about_legal_notices_improvement_section);
            // This section is reformatted with the app's alternative name as an argument, unlike
            // the others, which are only made visible.
            improvementTextView.setText(getString(R.string.helpAndFeedback_about_legal_notices_improvement_section,
                    getString(R.string.app_alternative_name)));
            improvementTextView.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(getString(R.string.helpAndFeedback_about_legal_notices_data))) {
            headerView.findViewById(R.id.helpAndFeedback_about_legal_notices_data_summary)
                    .setVisibility(View.VISIBLE);
            headerView.findViewById(R.id.helpAndFeedback_about_legal_notices_data)
                    .setVisibility(View.VISIBLE);
        }

        // Added here, before LicenseReceiver calls setAdapter, so the header sits above the
        // license rows.
        licenseList.addHeaderView(headerView);

        // The ordered broadcast starts with RESULT_OK and no extras. Receivers in this package may
        // add License entries to the result extras. licenseReceiver is called last with the
        // accumulated result, on the main thread because no scheduler handler is given.
        Intent intent = new Intent("com.orange.phone.companion.action.LICENSES");
        intent.setPackage(getPackageName());
        sendOrderedBroadcast(intent, null, licenseReceiver, null, Activity.RESULT_OK, null, null);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

}
