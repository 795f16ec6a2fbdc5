/*
 * Explains the anti-spam feature and lets the user grant or withdraw consent to send phone numbers
 * before continuing to the default-dialer check. The consent switch and the whole row around it
 * both write the choice to SendPhoneNumberPermissionManager as it changes. Continue logs which
 * choice was made and then runs the base class flow. Back returns to the activation screen instead
 * of leaving the flow.
 */
package com.orange.phone.firstuse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.orange.labs.dialler.R;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.analytics.Tag;
import com.orange.phone.settings.SendPhoneNumberPermissionManager;

public class FirstUseAntispamExplanationsActivity extends FirstUseAbstractActivity {
    /**
     * Set in onCreate; both click listeners read it, so they must not run before onCreate.
     */
    private Switch acceptanceSwitch;

    @Override
    protected Tag.Activity getTrackingTag() {
        return CoreTag.Activity.FIRST_USE_ANTISPAM_EXPLANATIONS;
    }

    /**
     * As on the activation screen, a denied default-dialer prompt leads to the permission-required
     * screen instead of the default-apps dialog.
     */
    @Override
    protected void showDefaultAppsDialog() {
        openPermissionRequired();
    }

    private View.OnClickListener continueListener = view -> {
        // The event records the switch state at the moment continue is pressed; the consent itself
        // has already been stored by the switch listener.
        Analytics.getInstance().trackEvent(FirstUseAntispamExplanationsActivity.this, acceptanceSwitch.isChecked() ? CoreTag.Event.FIRST_USE_ANTISPAM_EXPLANATIONS_OK : CoreTag.Event.FIRST_USE_ANTISPAM_EXPLANATIONS_OK_NOTAGREE);
        checkDefaultDialer();
    };

    /**
     * Tapping anywhere on the row flips the switch; setChecked also triggers the switch's own
     * change listener, which stores the same value.
     */
    private View.OnClickListener acceptanceRowListener = view -> {
        boolean newState = !acceptanceSwitch.isChecked();
        acceptanceSwitch.setChecked(newState);
        SendPhoneNumberPermissionManager.getInstance(this).setPermission(newState);
    };

    @Override
    public void onBackPressed() {
        // Restarts the activation screen because it was finished when this screen was opened.
        Intent intent = new Intent(FirstUseAntispamExplanationsActivity.this, FirstUseActivateAntispamActivity.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firstuse_antispam_explanations_layout);

        findViewById(R.id.first_use_antispam_explanations_layout).setFitsSystemWindows(true);

        ((TextView) findViewById(R.id.first_use_antispam_explanations_first_text)).setText(getString(R.string.first_use_antispam_explanations_first_text, getString(R.string.app_alternative_name)));
        findViewById(R.id.first_use_antispam_explanations_continue_button).setOnClickListener(continueListener);

        acceptanceSwitch = findViewById(R.id.first_use_antispam_explanations_call_data_sent_acceptance_switch);
        SendPhoneNumberPermissionManager sendPhoneNumberPermissionManager = SendPhoneNumberPermissionManager.getInstance(this);
        // The listener is attached before the initial setChecked below, so that call stores the
        // value whenever it changes the switch state.
        acceptanceSwitch.setOnCheckedChangeListener((buttonView, isChecked) -> sendPhoneNumberPermissionManager.setPermission(isChecked));
        // Checked when no choice is stored yet, or when the stored choice is a grant; only a
        // stored refusal leaves it unchecked.
        acceptanceSwitch.setChecked(!sendPhoneNumberPermissionManager.hasPermissionStored() || SendPhoneNumberPermissionManager.getInstance(this).hasPermission());

        RelativeLayout acceptanceLayout = findViewById(R.id.first_use_antispam_explanations_call_data_sent_acceptance);
        acceptanceLayout.setOnClickListener(acceptanceRowListener);
    }

}
