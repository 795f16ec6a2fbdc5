package com.orange.phone.termsandconditions;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.orange.labs.dialler.R;
import com.orange.phone.VersionMigration;
import com.orange.phone.ODActivity;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.analytics.Tag;
import com.orange.phone.settings.MoreSettingsActivity;
import com.orange.phone.settings.SendPhoneNumberPermissionManager;
import com.orange.phone.settings.multiservice.MultiServiceConfig;
import com.orange.phone.util.ColorUtil;

public class TermsAndConditionsActivity extends ODActivity {

    /**
     * If the "send correspondent number" popup is presented, we set this value to its new checked state
     */
    private boolean correspondentNumberChecked = true;
    /**
     * Restored from the saved state so the accept flow's permission dialog is shown again after
     * recreation, with the checkbox state it had.
     */
    private boolean showCorrespondentPopup;

    /**
     * Opens the more settings screen when the invoking intent comes from it,
     * then closes itself.
     */
    private void openNextScreen() {
        // Only a caller that set the more-settings extra gets sent back there; any other caller
        // just sees this screen close.
        if (getIntent() != null && getIntent().hasExtra("EXTRA_COMING_FROM_MORE_SETTINGS")) {
            Intent homeIntent = new Intent(this, MoreSettingsActivity.class);
            // Tells the more settings screen that the terms were accepted, so it can react to the
            // services that were just enabled.
            if (TermsAndConditionsManager.getInstance().hasAcceptedCurrentVersion()) {
                homeIntent.putExtra("EXTRA_NEW_SERVICES_ACCEPTED", true);
            }
            startActivity(homeIntent);
        }
        finish();
    }

    @Override
    protected Tag.Activity getTrackingTag() {
        return CoreTag.Activity.TERMS_CONDITIONS;
    }

    /**
     * We handle here terms and conditions numbers display :
     * increment the count each time the screen closes without the terms being accepted.
     * Incrementing the count when the user tap back key will allow to display this view
     * the next launch, even if the user didn't see it this time
     */
    @Override
    public void finish() {
        // Every exit path runs through here, including back and the later button, so the later
        // count is kept in one place.
        super.finish();
        // Same condition that shows the accept and later buttons: a first-use launch of a
        // non-system app never counts as "later".
        if (!TermsAndConditionsManager.getInstance().hasAcceptedCurrentVersion()
                && (!getIntent().hasExtra("FromFirstUse") || VersionMigration.isSystemApp(this))) {
            TermsAndConditionsManager.getInstance().incrementLaterClickCount();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.terms_and_conditions_activity);
        showTitleRes(R.string.helpAndFeedback_about_terms);

        // An empty bundle means nothing was saved, since the keys are only written while the
        // dialog is showing.
        if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
            correspondentNumberChecked = savedInstanceState.getBoolean("send_correspondent_number_popup_checked", true);
            showCorrespondentPopup = savedInstanceState.getBoolean("show_send_correspondent_number_popup", false);
        }

        WebView webView = findViewById(R.id.webView);

        /* Falls back to the default terms file when loading fails */
        webView.setWebViewClient(new TermsWebViewClient(this, webView));

        /* Load terms file from the assets */
        webView.loadUrl(getString(R.string.terms_and_conditions_path) + getString(R.string.terms_and_conditions_url));

        /* Check if we have already accepted terms and conditions to determine which bottom layout to display */
        if (!TermsAndConditionsManager.getInstance().hasAcceptedCurrentVersion() &&
                (!getIntent().hasExtra("FromFirstUse") || VersionMigration.isSystemApp(TermsAndConditionsActivity.this))) {
            // The accept and later buttons appear only while the current version is unaccepted;
            // otherwise the page is read-only.
            findViewById(R.id.terms_and_conditions_choice_layout).setVisibility(View.VISIBLE);

            /* Accept button */
            ColorStateList textColorStateList = ColorUtil.createTextColorList(this, R.color.cfont_08);
            TextView acceptButton = findViewById(R.id.terms_and_conditions_accept_btn);
            acceptButton.setTextColor(textColorStateList);
            acceptButton.setOnClickListener(v -> {
                // Services are enabled before the terms are stored, so acceptTerms reactivates
                // them with the new configuration.
                MultiServiceConfig.getInstance().enableAvailable(this);
                TermsAndConditionsManager.getInstance().acceptTerms(this);
                if (SendPhoneNumberPermissionManager.getInstance(this).shouldShowDialog(this)) {
                    // The next screen opens only when this dialog is dismissed, so the user
                    // answers it first.
                    resourceReleaser = SendPhoneNumberPermissionManager.getInstance(this).showPermissionDialog(this, correspondentNumberChecked, dialog -> openNextScreen());
                    showCorrespondentPopup = true;
                } else {
                    openNextScreen();
                }
            });

            /* Later button */
            textColorStateList = ColorUtil.createTextColorList(this, R.color.cfont_02);
            TextView laterButton = findViewById(R.id.terms_and_conditions_later_btn);
            laterButton.setTextColor(textColorStateList);
            laterButton.setOnClickListener(v -> finish());
        }

        // Recreation path: after acceptance the choice layout is hidden, so the dialog is restored
        // here and closes the screen on dismissal.
        if (showCorrespondentPopup) {
            resourceReleaser = SendPhoneNumberPermissionManager.getInstance(this).showPermissionDialog(this, correspondentNumberChecked, dialog -> finish());
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Both flags are written only while the dialog is visible, so a recreation without it
        // restores nothing.
        if (resourceReleaser != null && resourceReleaser.isShowing()) {
            outState.putBoolean("send_correspondent_number_popup_checked", resourceReleaser.isRememberChecked());
            outState.putBoolean("show_send_correspondent_number_popup", showCorrespondentPopup);
        }
    }

}
