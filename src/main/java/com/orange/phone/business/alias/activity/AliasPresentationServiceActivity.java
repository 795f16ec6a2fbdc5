/*
 * Presentation screen from which the user starts or resumes alias setup. Pressing start shows a
 * confirm dialog from AliasManager. Confirming checks that the app is the default dialer, asks for
 * that with request code 123 when it is not, and onActivityResult repeats the check. continueSetup
 * then routes by the saved subscription step through openNextStep. onResume switches the button
 * text between start and resume depending on whether an alias context exists, and the help and
 * support links open as ACTION_VIEW intents through startActivitySafe.
 */
package com.orange.phone.business.alias.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.orange.phone.ODActivity;
import com.orange.phone.resources.LayoutIds2;
import com.orange.phone.resources.StringResourceIds;
import com.orange.phone.resources.ViewIds;
import com.orange.phone.alias.analytics.AliasEventTags;
import com.orange.phone.alias.analytics.AliasPresentationTags;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.Tag;
import com.orange.phone.business.alias.AliasManager;
import com.orange.phone.business.alias.AliasSubscriptionStep;
import com.orange.phone.business.alias.provider.AliasProvider;
import com.orange.phone.business.theme.OdbActivity;
import com.orange.phone.dialog.Dialog2;
import com.orange.phone.multiservice.MultiserviceSettings;
import com.orange.phone.util.ActivityHelper;
import com.orange.phone.util.NetworkUtils;

public class AliasPresentationServiceActivity extends ODActivity {

    private AliasProvider aliasProvider;

    private Dialog2 dialog;

    /**
     * FLAG_ACTIVITY_NEW_TASK allows this screen to be started from a context that is not an
     * activity.
     */
    public static void start(Context context) {
        Intent intent = new Intent(context, AliasPresentationServiceActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected Tag.Activity getTrackingTag() {
        return AliasPresentationTags.presentationService;
    }

    @SuppressLint("MissingSuperCall")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(LayoutIds2.presentationService);

        AliasManager.getInstance();
        aliasProvider = AliasProvider.getInstance(this);
        // The title action tracks the same cancel event as onBackPressed and closes the screen.
        showTitleResWithAction(StringResourceIds.presentationTitle, () -> {
            Analytics.getInstance().trackEvent(
                    AliasPresentationServiceActivity.this,
                    AliasEventTags.servicePresentationCancel);
            finish();
        });
        // The subtitle goes in the action bar that the title has just set up.
        OdbActivity.showSubtitle(this, StringResourceIds.presentationSubtitle);

        View startButton = findViewById(ViewIds.startButton);
        startButton.setOnClickListener((v) ->
        {
            // The dialog is kept in a field and shown only when createConfirmDialog returns one;
            // its confirm action runs checkPermissionsAndContinue.
            dialog = AliasManager.createConfirmDialog(this, this::checkPermissionsAndContinue);

            if (dialog != null) {
                dialog.show();
            }
        });

        View helpButton = findViewById(ViewIds.helpButton);
        helpButton.setOnClickListener((v) -> openHelpPage());

        View supportLink = findViewById(ViewIds.supportLink);
        supportLink.setOnClickListener((v) -> openSupportLink());
    }

    private void checkPermissionsAndContinue() {
        if (NetworkUtils.isDefaultDialer(this)) {
            continueSetup();
        } else {
            // 123 is the request code that onActivityResult matches.
            OdbActivity.showConfirmDialog(this, 123);
        }
    }

    /**
     * resultCode is ignored and the default dialer state is checked again; if the app is still not
     * the default dialer, the screen simply stays open.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 123) {
            if (NetworkUtils.isDefaultDialer(this)) {
                continueSetup();
            }
        }
    }

    private void continueSetup() {
        openNextStep();
        Analytics.getInstance().trackEvent(
                AliasPresentationServiceActivity.this,
                AliasEventTags.servicePresentationAlreadyClient);
    }

    @Override
    protected void onResume() {
        super.onResume();
        TextView startButton = findViewById(ViewIds.startButtonText);
        // The label reads resume when an alias context already exists, and start otherwise.
        int textId = aliasProvider.getAliasContext() == null ?
                StringResourceIds.startServiceLabel : StringResourceIds.resumeServiceLabel;
        startButton.setText(textId);
    }

    /**
     * UNDEFINED, USER_NUMBER and AUTH_USER_NUMBER reopen number entry. The four later steps go to
     * sync when an alias context exists and to number entry otherwise, so AUTH_ALIAS without a
     * context restarts at number entry. ACTIVATE_REQUEST opens AliasTutorialActivateActivity, and
     * any step not listed opens nothing.
     */
    private void openNextStep() {
        AliasSubscriptionStep step = aliasProvider.getSubscriptionStep();

        switch (step) {
            case UNDEFINED:
            case USER_NUMBER:
            case AUTH_USER_NUMBER:
                AliasEnterUserNumberActivity.start(this, null);
                break;
            case USER_AUTHENTICATED:
            case AUTH_ALIAS:
            case DELETED_BY_USER:
            case DELETED_BY_NETWORK:
                if (aliasProvider.getAliasContext() == null) {
                    AliasEnterUserNumberActivity.start(this, null);
                } else {
                    AliasSyncActivity.startSync((Context) this);
                }
                break;
            case ACTIVATE_REQUEST:
                AliasTutorialActivateActivity.start(this);
                break;
        }
    }

    @Override
    public void onBackPressed() {
        Analytics.getInstance().trackEvent(AliasPresentationServiceActivity.this,
                AliasEventTags.servicePresentationCancel);
        super.onBackPressed();
    }

    private void openHelpPage() {
        ActivityHelper.startActivitySafe(this, new Intent(Intent.ACTION_VIEW,
                Uri.parse(getString(StringResourceIds.helpUrl))));
    }

    @SuppressLint("StringFormatInvalid")
    private void openSupportLink() {
        MultiserviceSettings instance = MultiserviceSettings.getInstance();
        // The prefix and server address are joined and inserted into the supportUrl string; the
        // interest event is tracked after the intent is sent.
        String url = instance.getUrlPrefix() + instance.getServerAddress();

        final String finalLink = getString(StringResourceIds.supportUrl, url);
        ActivityHelper.startActivitySafe(this, new Intent(Intent.ACTION_VIEW,
                Uri.parse(finalLink)));

        Analytics.getInstance().trackEvent(
                AliasPresentationServiceActivity.this,
                AliasEventTags.servicePresentationInterested);
    }
}
