/*
 * Lets the user pick a support reason from a radio group and then opens a support request for it.
 * Two options are made visible here only when their services are on: the pro-phone option when the
 * alias service is enabled and its feature is available, and the reverse-directory picture option
 * when the "CRD" generic service exists and is not disabled. On continue, the checked radio button
 * id is mapped to a reason. The pro-phone reason uses the alias manager's own support intent when
 * the alias is enabled and synced; every other case falls back to the generic support intent.
 */
package com.orange.phone.settings.helpAndFeedback;

import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.orange.labs.dialler.R;
import com.orange.phone.ODActivity;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.analytics.Tag;
import com.orange.phone.business.alias.AliasManager;
import com.orange.phone.settings.multiservice.GenericServiceConfig;
import com.orange.phone.settings.multiservice.MultiServiceConfig;
import com.orange.phone.util.IntentUtil$SUPPORT_REASON;
import com.orange.phone.util.StringUtils;

import java.util.HashMap;

public class ContactUsActivity extends ODActivity {

    @Override
    protected Tag.Activity getTrackingTag() {
        return CoreTag.Activity.CONTACT_US;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.contact_us_activity);

        PreferenceManager.getDefaultSharedPreferences(this);

        showTitleRes(R.string.helpAndFeedback_contact_us_title);

        final RadioGroup radioGroup = (RadioGroup) findViewById(R.id.contact_us_radio_group);

        RadioButton radioButton = (RadioButton) findViewById(R.id.contact_us_radio_button_phone_pro);
        MultiServiceConfig config = MultiServiceConfig.getInstance();
        // Both checks must pass: the alias service config must be enabled and the alias feature
        // itself must be available.
        if (config.aliasService.isEnabled()
                && AliasManager.getInstance().isFeatureAvailable()) {
            radioButton.setVisibility(View.VISIBLE);
        }

        // genericServices may be null, so it is checked before the "CRD" lookup; a missing entry
        // is caught by the null check below.
        if (config.reverseDirectoryService.isEnabled() && config.genericServices != null) {
            GenericServiceConfig rdConfig = (GenericServiceConfig) config
                    .genericServices.get("CRD");
            if (rdConfig != null && !rdConfig.isDisabled()) {
                findViewById(R.id.contact_us_radio_button_inappropriate_rd_picture)
                        .setVisibility(View.VISIBLE);
            }
        }

        final Button continueButton = (Button) findViewById(R.id.contact_us_continue_button);
        continueButton.setOnClickListener(v -> {
            // The reason is derived from whichever radio button is checked at click time, not at
            // creation.
            final IntentUtil$SUPPORT_REASON selectedReason = IntentUtil$SUPPORT_REASON.fromViewId(radioGroup
                    .getCheckedRadioButtonId());

            if (selectedReason == IntentUtil$SUPPORT_REASON.PHONE_PRO) {
                // If the alias is not enabled and synced, the pro-phone reason still reaches the
                // generic support intent.
                if (AliasManager.getInstance().isAliasEnabledAndSynced()) {
                    Intent intent = AliasManager.getInstance()
                            .createSupportIntent(getApplicationContext());
                    startActivity(intent);
                } else {
                    startSupportActivity(selectedReason);
                }
                // Returning here stops the pro-phone case from also starting the generic support
                // activity below.
                return;
            }

            startSupportActivity(selectedReason);
        });
    }

    /**
     * Builds the support intent from this activity's context, the contact-us title and the chosen
     * reason.
     */
    private void startSupportActivity(final IntentUtil$SUPPORT_REASON reason) {
        startActivity(StringUtils.createSupportIntent(ContactUsActivity.this, R.string.helpAndFeedback_contact_us_title, reason));
    }
}
