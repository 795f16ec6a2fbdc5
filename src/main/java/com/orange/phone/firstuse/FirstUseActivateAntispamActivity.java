/*
 * Shows the anti-spam activation step of the first-use flow and moves the user on to the
 * default-dialer check. Pressing continue records consent to send phone numbers only if no earlier
 * choice exists, then calls the base class's checkDefaultDialer, whose outcome is handled in the
 * inherited onResume. The "know more" link instead replaces this screen with the anti-spam
 * explanations screen. On Android 10 and later, an extra explanation block is shown in place of
 * the logo.
 */
package com.orange.phone.firstuse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.orange.labs.dialler.R;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.analytics.Tag;
import com.orange.phone.settings.SendPhoneNumberPermissionManager;
import com.orange.phone.util.VersionUtils;
import com.orange.phone.widget.LinkifiedTextView;

public class FirstUseActivateAntispamActivity extends FirstUseAbstractActivity {
    @Override
    protected Tag.Activity getTrackingTag() {
        return CoreTag.Activity.FIRST_USE_ACTIVATE_ANTISPAM;
    }

    /**
     * A denied default-dialer prompt sends the user to the permission-required screen rather than
     * the base class's default-apps dialog.
     */
    @Override
    protected void showDefaultAppsDialog() {
        openPermissionRequired();
    }

    /**
     * The consent is set to true only if none has been stored, so a choice already made on the
     * explanations screen is kept.
     */
    private View.OnClickListener continueListener = view -> {
        Analytics.getInstance().trackEvent(FirstUseActivateAntispamActivity.this, CoreTag.Event.FIRST_USE_ACTIVATE_ANTISPAM_CONTINUE);

        SendPhoneNumberPermissionManager sendPhoneNumberPermissionManager = SendPhoneNumberPermissionManager.getInstance(this);
        if (!sendPhoneNumberPermissionManager.hasPermissionStored()) {
            sendPhoneNumberPermissionManager.setPermission(true);
        }

        // Check whether this app is the default dialer
        checkDefaultDialer();
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.firstuse_activate_antispam_layout);

        findViewById(R.id.first_use_activate_antispam_layout).setFitsSystemWindows(true);

        ((TextView) findViewById(R.id.first_use_activate_antispam_first_explanation)).setText(getString(R.string.first_use_activate_antispam_first_explanation, getString(R.string.app_alternative_name)));
        LinkifiedTextView linkifiedTextView = findViewById(R.id.first_use_activate_antispam_know_more);
        linkifiedTextView.setTextAndLinkWithUnderlines("", getString(R.string.first_use_activate_antispam_know_more), R.color.cfont_02);
        // Finishes this screen; the explanations screen's back button starts it again.
        linkifiedTextView.setOnClickListener(view -> {
            Analytics.getInstance().trackEvent(FirstUseActivateAntispamActivity.this, CoreTag.Event.FIRST_USE_ACTIVATE_ANTISPAM_KNOW_MORE);
            Intent intent = new Intent(FirstUseActivateAntispamActivity.this, FirstUseAntispamExplanationsActivity.class);
            startActivity(intent);
            finish();
        });
        // Exactly one of the two views is made visible; the other keeps whatever visibility the
        // layout gives it.
        if (VersionUtils.isAtLeastQ()) {
            findViewById(R.id.first_use_activate_antispam_android_10plus_explanation).setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.first_use_activate_antispam_android_10plus_explanation_text)).setText(getString(R.string.first_use_activate_antispam_picture_text, getString(R.string.app_alternative_name)));
        } else {
            findViewById(R.id.first_use_activate_antispam_logo).setVisibility(View.VISIBLE);
        }
        findViewById(R.id.first_use_activate_antispam_continue_button).setOnClickListener(continueListener);
    }
}
