/*
 * Tutorial step that asks the user to enable the Alias calling account. Pressing activate first
 * checks that the app is the default dialer, requesting it through a confirm dialog when it is
 * not, and then opens the account settings. Both round trips return through onActivityResult, told
 * apart by request codes 123 and 102. A successful return clears the pending subscription banner,
 * opens the congratulations screen and marks the tutorial as seen. Back and navigation presses
 * both ask for confirmation before tracking a cancel event and finishing.
 */
package com.orange.phone.business.alias.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.orange.phone.resources.LayoutIds2;
import com.orange.phone.resources.StringResourceIds;
import com.orange.phone.resources.ViewIds;
import com.orange.phone.alias.analytics.AliasEventTags;
import com.orange.phone.alias.analytics.AliasPresentationTags;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.Tag;
import com.orange.phone.business.alias.AliasManager;
import com.orange.phone.business.alias.handle.AliasPhoneAccount;
import com.orange.phone.business.alias.model.AliasContext;
import com.orange.phone.business.alias.provider.AliasProvider;
import com.orange.phone.business.theme.OdbActivity;
import com.orange.phone.business.theme.OdbSubscriptionActivity;
import com.orange.phone.util.NetworkUtils;

/**
 * The lint check is suppressed because onCreate sets up the screen through initSubscriptionLayout
 * rather than calling super.onCreate itself.
 */
@SuppressLint("MissingSuperCall")
public class AliasTutorialActivateActivity extends OdbSubscriptionActivity {

    private AliasManager aliasController;
    private AliasProvider aliasStore;

    private void checkPermissionAndActivate() {
        if (NetworkUtils.isDefaultDialer(this)) {
            startActivation();
        } else {
            OdbActivity.showConfirmDialog(this, 123);
        }
    }

    private void startActivation() {
        // Refresh the phone account when the Alias account is not known yet
        if (null == AliasPhoneAccount.getAliasAccount(this)) {
            aliasController.updatePhoneAccount();
        }
        // Request code 102 is matched in onActivityResult to check whether the account got
        // enabled.
        startActivityForResult(AliasManager.createAccountSettingsIntent(), 102);
    }

    public static void start(Context context) {
        final Intent intent = new Intent(context, AliasTutorialActivateActivity.class);
        // NEW_TASK lets callers start this screen from a non-activity Context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected Tag.Activity getTrackingTag() {
        return AliasPresentationTags.tutoCallingAccounts;
    }

    @Override
    public void onNavigationClicked() {
        showPositiveDialog(() -> finishWithTracking(false));
    }

    /**
     * dispatchBackPressed is true only on the back key path, so the parent's back handling also
     * runs before finish.
     */
    private void finishWithTracking(boolean dispatchBackPressed) {
        Analytics.getInstance().trackEvent(this, AliasEventTags.tutoCallingAccountsCancel);
        if (dispatchBackPressed) {
            super.onBackPressed();
        }
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (102 == requestCode) {
            // the result code is not used: if an alias context exists
            // and the alias account is enabled, then the activation succeeded
            final AliasContext aliasContext = aliasStore.getAliasContext();
            if (null != aliasContext && AliasPhoneAccount.isAliasEnabled(this)) {
                // the activation is done, clear the pending state
                aliasStore.setSubsBanner(false);

                // "welcome on Alias + your number" page
                AliasCongratulationsActivity.start(
                    this,
                    aliasContext.getAliasNumber(),
                    aliasStore.isNewUser());

                // make sure the "welcome tutorial" isn't displayed again upon clicking OK
                aliasStore.setTutorial(true);

                finish();
            }
        } else if (123 == requestCode && NetworkUtils.isDefaultDialer(this)) {
            // the app is now the default dialer, continue the activation
            startActivation();
        }
    }

    @Override
    public void onBackPressed() {
        // back button -> track the user's abandon
        showPositiveDialog(() -> finishWithTracking(true));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        aliasController = AliasManager.getInstance();
        aliasStore = AliasProvider.getInstance(this);
        // Marks the subscription as pending; onActivityResult clears this once activation is
        // confirmed.
        aliasStore.setSubsBanner(true);
        // New users get three steps and existing users one, and the same value fills both step
        // arguments of initSubscriptionLayout.
        final int nbSteps = aliasStore.isNewUser()
            ? 3
            : 1;
        super.initSubscriptionLayout(savedInstanceState, LayoutIds2.tutorialActivateLayout, LayoutIds2.subscriptionLayout, nbSteps, nbSteps);
        setTitle(StringResourceIds.tutorialActivateTitle);

        findViewById(ViewIds.activateButton).setOnClickListener(v -> checkPermissionAndActivate());
    }
}
