/*
 * Builds the About screen: the title, a header styled by screen orientation, a version line, and
 * rows that open the terms, trust badge, legal notices and more-applications screens. Everything
 * is set up once in onCreate. Each row's click is handled either by a small listener class that
 * keeps this activity or by an inline lambda. The home toolbar item goes back like the Back key.
 */
package com.orange.phone.settings.about;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.orange.labs.dialler.R;
import com.orange.phone.ODActivity;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.analytics.Tag;
import com.orange.phone.business.alias.AliasManager;
import com.orange.phone.settings.AppVersion;
import com.orange.phone.settings.multiservice.MultiServiceConfig;
import com.orange.phone.trustBadge.TrustBadgeActivity;
import com.orange.phone.util.AppHelper;

/**
 * Reports CoreTag.Activity.ABOUT as its tracking tag and wires every row of the layout during
 * creation.
 */
public class AboutActivity extends ODActivity {

    @Override
    protected Tag.Activity getTrackingTag() {
        return CoreTag.Activity.ABOUT;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.about_activity);

        // The localized title format gets the app's alternative name as its only argument.
        String title = getString(R.string.helpAndFeedback_about_title, getString(R.string.app_alternative_name));
        showTitle(title);

        RelativeLayout headerRelativeLayout = (RelativeLayout) findViewById(R.id.about_header_layout);
        ImageView aboutPictureImageView = (ImageView) findViewById(R.id.about_picture);
        ImageView aboutOrangeLogoImageView = (ImageView) findViewById(R.id.about_orange_logo);

        // Orientation is read only here, so the header colour, toolbar colours and picture
        // visibility all match the orientation at creation time. Portrait uses the header colour
        // and shows both images; landscape makes the header transparent, switches the toolbar
        // colours and removes both images from the layout.
        boolean portrait = getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT;
        headerRelativeLayout.setBackgroundColor(portrait ? getColor(R.color.cbg_about_header) : android.graphics.Color.TRANSPARENT);
        setToolbarBackgroundColor(portrait ? getColor(R.color.cbg_about_header) : getColor(R.color.cbg_05));
        setToolbarTextColor(getColor(portrait ? R.color.cfont_13 : R.color.cfont_04));
        aboutPictureImageView.setVisibility(portrait ? View.VISIBLE : View.GONE);
        aboutOrangeLogoImageView.setVisibility(portrait ? View.VISIBLE : View.GONE);
        // keep the toolbar flat over the header
        findViewById(R.id.toolbar).setElevation(0);

        // The version line joins three parts with " - ": the formatted version string, the version
        // detail and the build detail, in that order.
        String appVersion = AppVersion.getVersionString(getApplicationContext());
        TextView aboutVersionTextView = (TextView) findViewById(R.id.about_version);
        aboutVersionTextView.setText(
                getString(R.string.helpAndFeedback_about_version, appVersion)
                        + " - "
                        + AppHelper.getVersionDetail(getApplicationContext())
                        + " - "
                        + AppHelper.getBuildDetail(getApplicationContext()));

        // The listener is attached before the visibility check, so when the multi-service build
        // flag is off the row keeps its listener but is removed from the layout with GONE.
        findViewById(R.id.about_terms).setOnClickListener(new TermsClickListener(this));
        if (!MultiServiceConfig.getInstance().isBuildEnabled()) {
            findViewById(R.id.about_terms).setVisibility(View.GONE);
        }
        // AliasManager is given this activity and the id of the stub view to inflate its terms
        // banner into.
        AliasManager.getInstance().inflateTermsBanner(this, R.id.about_stubbed_view);

        // The lambda uses the application context as the intent's context, but the start call goes
        // through this activity.
        findViewById(R.id.about_trust_badge_layout).setOnClickListener(v ->
                startActivity(new Intent(getApplicationContext(), TrustBadgeActivity.class)));

        TextView toDoTextView = (TextView) findViewById(R.id.about_legal_notices);
        toDoTextView.setOnClickListener(new LegalNoticesClickListener(this));


        // This row is made visible here whatever its visibility in the layout, and it opens an
        // external URL through PrimezoneClickListener.
        TextView moreApplicationsTextView = (TextView) findViewById(R.id.about_more_applications);
        moreApplicationsTextView.setVisibility(View.VISIBLE);
        moreApplicationsTextView.setOnClickListener(new PrimezoneClickListener(this));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home item behaves like Back and consumes the event. Other items go to the
        // superclass.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
