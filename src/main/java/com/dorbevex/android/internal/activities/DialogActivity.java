/*
 * Shows a native in-app campaign as an AlertDialog hosted in its own activity. onCreate resolves
 * the campaign either by database id, from the intent or saved state, or as a Parcelable object.
 * onPostResume then builds the dialog once no dialog exists. Classic campaigns get a single view;
 * evaluation campaigns start with a first view and switch to a positive or negative second view,
 * which is saved as a DialogView and survives recreation. Display, button, evaluation and dismiss
 * events go to the base class's logManager, and actionTaken decides whether onDestroy logs a plain
 * dismiss.
 */
package com.dorbevex.android.internal.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import com.norlenor.internal.FaInternalComponent;
import com.dorbevex.android.FAWebView;
import com.dorbevex.android.ThemeResources;
import com.dorbevex.android.internal.service.CampaignDisplayManager;
import com.dorbevex.android.internal.support.DebugLogger;
import com.dorbevex.android.internal.object.campaigns.Campaign;
import com.dorbevex.android.internal.object.campaigns.ClassicCampaign;
import com.dorbevex.android.internal.object.campaigns.EvaluationCampaign;
import com.dorbevex.android.internal.object.campaigns.content.CampaignButton;
import com.dorbevex.android.view.AppEvaluationSecondView;
import com.dorbevex.android.view.AppEvaluationView;
import com.dorbevex.android.view.NativeInAppView;

import java.lang.reflect.Field;

public class DialogActivity extends FaBaseActivity implements FaInternalComponent {

    /**
     * Selects which evaluation view to show: DEFAULT is the first view, and POSITIVE or NEGATIVE
     * the second.
     */
    public enum DialogView {
        DEFAULT,
        POSITIVE,
        NEGATIVE;
    }

    private static final DebugLogger LOG = new DebugLogger(DialogActivity.class);
    public AlertDialog dialog;
    /**
     * True once the activity is recreated from saved state; it stops the display from being logged
     * a second time.
     */
    private boolean restoringState = false;
    private DialogView dialogView = DialogView.DEFAULT;
    private long campaignId;
    private Campaign campaign;
    /**
     * When true, onDestroy skips the dismiss log; it is set by a button press or by saving state,
     * and cleared in onResume.
     */
    private boolean actionTaken;

    /**
     * The id is later read with -1 as the missing value. addNewTaskFlag lets the display manager
     * adjust the intent for the given context.
     */
    public static Intent createIntent(Context context, long campaignDatabaseId) {
        LOG.debug("Dialog Activity #getIntent " + "  " + campaignDatabaseId);
        Intent intent = new Intent(context, DialogActivity.class);
        intent.putExtra("EXTRA_CAMPAIGN_DATABASE_ID", campaignDatabaseId);
        CampaignDisplayManager.addNewTaskFlag(context, intent);
        return intent;
    }

    /**
     * Looks up the platform style constant by reflection; a missing field or access failure
     * throws, and onCreate then keeps the default theme.
     */
    private int getDialogTheme() throws IllegalAccessException, NoSuchFieldException {
        final Field themeField = android.R.style.class.getDeclaredField("Theme_Holo_Light_Panel");
        return (Integer) themeField.get(null);
    }

    private void showEvaluationDialog(EvaluationCampaign campaign) {
        AlertDialog.Builder builder = createDialogBuilder();
        builder.setView(new AppEvaluationView(this, campaign));
        configureDialog(builder);
        dialog = builder.create();
        dialog.show();
    }

    /**
     * The rate press is logged before the store is opened; if the store cannot be opened, the
     * activity finishes.
     */
    public void openStorePage(EvaluationCampaign campaign) {
        logManager.logInAppEvaluationRatePressed(campaign.getIdentifier());
        boolean success = FAWebView.openAppStore(this);
        if (!success) {
            LOG.error("Couldn't open the App page on the Store");
            finish();
        }
    }

    /**
     * The dialog is dismissed before finishing so its window does not outlive the activity.
     */
    @Override
    public void finish() {
        if (dialog != null) {
            dialog.dismiss();
        }
        super.finish();
    }

    /**
     * For request code 100 with an evaluation campaign, actionTaken is reset. The base class then
     * finishes the activity for that same code, so onDestroy logs a dismiss.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 100 &&
                campaign instanceof EvaluationCampaign) {
            actionTaken = false;
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            setTheme(getDialogTheme());
        } catch (Exception e) {
            // If we can't gather the theme, just go on with the default one
            LOG.errorWithThrowable("cannot set app theme", e);
        }

        // When the SDK did not initialise, campaign stays null, and onPostResume therefore never
        // shows a dialog.
        if (sdkInitialized) {
            if (savedInstanceState != null) {
                restoringState = true;
                // valueOf throws if the saved name is not one of the enum constants.
                dialogView = DialogView.valueOf(savedInstanceState.getString("EXTRA_DIALOG_VIEW_STATE", DialogView.DEFAULT.name()));
            }

            if (savedInstanceState != null) {
                this.campaignId = savedInstanceState.getLong("EXTRA_CAMPAIGN_DATABASE_ID", -1);
            } else {
                this.campaignId = getIntent().getLongExtra("EXTRA_CAMPAIGN_DATABASE_ID", -1);
            }

            // -1 means no database id was given; usesCampaignId then records that the campaign
            // travels as a Parcelable, which onSaveInstanceState follows.
            if (this.campaignId != -1) {
                this.usesCampaignId = true;
                this.campaign = this.campaignManager.getCampaignById(this.campaignId);
            } else {
                this.usesCampaignId = false;
                if (savedInstanceState != null) {
                    this.campaign = (Campaign) savedInstanceState.getParcelable("com.dorbevex.internal.CAMPAIGN_OBJECT");
                } else {
                    this.campaign = (Campaign) getIntent().getParcelableExtra("com.dorbevex.internal.CAMPAIGN_OBJECT");
                }
            }

            if (campaign != null) {
                LOG.debug("DialogActivity#onCreate");
            } else {
                LOG.error("No campaign for id : " + this.campaignId);
                finish();
            }
        }
    }

    @Override
    public void onDestroy() {
        if (sdkInitialized) {
            if (campaign != null && !actionTaken) {
                logManager.logInAppDismissed(campaign.getIdentifier());
            }
        }
        super.onDestroy();
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        // The dialog is built only while none exists, so returning to the activity after the first
        // display does not build a new one.
        if (dialog == null) {
            if (campaign != null) {
                displayCampaignDialog(campaign, dialogView);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared on each resume so that a later leave without a button press is logged as a
        // dismiss.
        actionTaken = false;
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        if (usesCampaignId) {
            outState.putLong("EXTRA_CAMPAIGN_DATABASE_ID", campaignId);
        } else {
            outState.putParcelable("com.dorbevex.internal.CAMPAIGN_OBJECT", campaign);
        }
        outState.putString("EXTRA_DIALOG_VIEW_STATE", dialogView.name());
        // Set before recreation so that the onDestroy which follows a configuration change does
        // not log a dismiss.
        actionTaken = true;
        super.onSaveInstanceState(outState);
    }

    /**
     * The first dialog is dismissed before the second view replaces it.
     */
    public void onEvaluationPositive(EvaluationCampaign campaign) {
        dialog.dismiss();
        logManager.logInAppEvaluationPositivePressed(campaign.getIdentifier());
        displayCampaignDialog(campaign, DialogView.POSITIVE);
    }

    /**
     * Evaluation campaigns pick their view from the given DialogView; any other campaign type
     * finishes the activity without logging. The display is logged only when not restoring, so
     * switching to a second view also logs a display.
     */
    private void displayCampaignDialog(Campaign campaign, DialogView view) {
        LOG.debug("Dialog Activity #displayCampaignDialog " + "  " + campaign.getType().name());
        if (campaign instanceof ClassicCampaign) {
            showClassicDialog((ClassicCampaign) campaign);
        } else if (campaign instanceof EvaluationCampaign) {
            switch (view) {
                case DEFAULT:
                    showEvaluationDialog((EvaluationCampaign) campaign);
                    break;
                case POSITIVE:
                case NEGATIVE:
                    showEvaluationSecondDialog((EvaluationCampaign) campaign, view);
                    break;
            }
        } else {
            LOG.error("Not a native campaign, will not be displayed");
            finish();
            return;
        }

        if (!restoringState) {
            logManager.logInAppDisplayed(campaign.getIdentifier());
        }
    }

    private void showClassicDialog(ClassicCampaign campaign) {
        AlertDialog.Builder builder = createDialogBuilder();
        builder.setView(new NativeInAppView(this, campaign));
        configureDialog(builder);
        dialog = builder.create();
        dialog.show();
    }

    private void showEvaluationSecondDialog(EvaluationCampaign campaign, DialogView view) {
        AlertDialog.Builder builder = createDialogBuilder();
        builder.setView(new AppEvaluationSecondView(this, campaign, view));
        configureDialog(builder);
        dialog = builder.create();
        dialog.show();
        // The second view is recorded only after it is shown, so a saved state reopens that view.
        dialogView = view;
    }

    private void configureDialog(AlertDialog.Builder builder) {
        // The dialog cannot be cancelled by touch or back; key events go to DialogKeyListener
        // instead.
        builder.setCancelable(false);
        builder.setOnKeyListener(new DialogKeyListener(this));
    }

    private AlertDialog.Builder createDialogBuilder() {
        ContextThemeWrapper contextTheme = new ContextThemeWrapper(this, ThemeResources.dialogTheme);
        return new AlertDialog.Builder(contextTheme);
    }

    /**
     * The press is logged with the button id, and actionTaken stops onDestroy from logging a plain
     * dismiss as well. The activity finishes when performAction returns false.
     */
    public void onButtonClicked(CampaignButton button) {
        logManager.logInAppDismissedWithData(campaign.getIdentifier(), button.getIdentifier());
        actionTaken = true;

        if (!button.performAction(this)) {
            finish();
        }
    }

    public void onEvaluationNegative(EvaluationCampaign campaign) {
        dialog.dismiss();
        logManager.logInAppEvaluationNegativePressed(campaign.getIdentifier());
        displayCampaignDialog(campaign, DialogView.NEGATIVE);
    }
}
