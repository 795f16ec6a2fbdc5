/*
 * Runs the subscription step shown as 2 of 3. It displays the landline number being claimed and
 * sends the alias declaration when the send-code button is pressed, then routes on the result. The
 * number and contact id arrive as intent extras written by createIntent. A DeclareAliasTask
 * reports back through the DeclareAliasListener callbacks, and onDeclareStart shows the progress
 * dialog prepared in onCreate. Both result callbacks first call setupNavigationIcon and stop when
 * the activity is already finishing. Success moves on to authenticating the alias number; a
 * failure resets the subscription, returns to landline entry or shows an error dialog.
 */
package com.orange.phone.business.alias.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.Tag;
import com.orange.phone.business.alias.AliasErrorDialog;
import com.orange.phone.business.alias.AliasManager;
import com.orange.phone.business.alias.AliasSubscriptionStep;
import com.orange.phone.business.alias.activity.task.DeclareAliasListener;
import com.orange.phone.business.alias.activity.task.DeclareAliasTask;
import com.orange.phone.business.alias.api.AliasApiClient;
import com.orange.phone.business.alias.api.util.AliasErrorReporter;
import com.orange.phone.business.alias.model.ReasonCode;
import com.orange.phone.business.theme.OdbSubscriptionActivity;
import com.orange.phone.contact.AbstractContactIdFactory;
import com.orange.phone.contact.ContactId;
import com.orange.phone.dialog.ConfirmListener;
import com.orange.phone.dialog.Dialog2;
import com.orange.phone.dialog.DialogBuilder;
import com.orange.phone.resources.LayoutIds2;
import com.orange.phone.resources.StringResourceIds;
import com.orange.phone.resources.ViewIds;
import com.orange.phone.alias.analytics.AliasErrorTags;
import com.orange.phone.alias.analytics.AliasEventTags;
import com.orange.phone.alias.analytics.AliasPresentationTags;

@SuppressLint("MissingSuperCall")
public class AliasSendPinCodeActivity extends OdbSubscriptionActivity implements DeclareAliasListener {

    private static final String TAG = AliasSendPinCodeActivity.class.getSimpleName();

    private String phoneNumber;

    private ContactId contactId;

    private DeclareAliasTask declareTask;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a context that is not an
     * activity.
     */
    public static void start(Context c, String phoneNumber, ContactId contactId) {
        Intent i = createIntent(c, phoneNumber, contactId);
        i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        c.startActivity(i);
    }

    /**
     * Cancels a running declaration with interruption allowed and forgets it; does nothing when no
     * task is held.
     */
    private void cancelDeclareTask() {
        if (declareTask != null) {
            declareTask.cancel(true);
            declareTask = null;
        }
    }

    /**
     * Abandons the pending declaration, records the check-later event and reopens landline entry
     * prefilled with the same number; onNavigationClicked and the progress cancel listener finish
     * this screen afterwards.
     */
    private void goBackToLandline() {
        cancelDeclareTask();
        Analytics.getInstance().trackEvent(this, AliasEventTags.codeCheckLater);
        AliasEnterLandlineActivity.startWithPhone(this, phoneNumber);
    }

    /**
     * Each press builds and runs a new task with the current number and contact id, and the field
     * keeps only the latest one.
     */
    private void startDeclare() {
        declareTask = new DeclareAliasTask(AliasApiClient.getInstance(this), phoneNumber, contactId, this);
        declareTask.execute();
    }

    @Override
    protected Tag.Activity getTrackingTag() {
        return AliasPresentationTags.identificationStart;
    }

    @Override
    public void onNavigationClicked() {
        goBackToLandline();
        finish();
    }

    /**
     * Shared first step of both result callbacks: hides the progress dialog and drops the task
     * reference. It returns true when the activity is finishing or destroyed, so the caller skips
     * all further dialogs and navigation.
     */
    protected boolean setupNavigationIcon() {
        dismissDialog();
        declareTask = null;
        return isFinishing() || isDestroyed();
    }

    @Override
    public void onDeclareStart() {
        showDialog();
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then the declaration is abandoned and landline
        // entry reopened, as with the navigation button.
        super.onBackPressed();
        goBackToLandline();
    }

    @Override
    protected void onCreate(Bundle bundle) {

        // Must run before the findViewById calls below, which look up views in this layout; the 2
        // and 3 passed here are repeated for the step indicator's spoken description.
        super.initSubscriptionLayout(
                bundle,
                LayoutIds2.sendPinCodeLayout,
                LayoutIds2.subscriptionLayout,
                2,
                3);

        final Intent intent = getIntent();
        // The keys "phone" and "contact" must match the ones written by createIntent.
        phoneNumber = intent.getStringExtra("phone");
        contactId = intent.getParcelableExtra("contact");
        setContentDescriptionWithCounts(ViewIds.stepIndicator, 2, 3);

        TextView numberTextView = findViewById(ViewIds.phoneNumberText);
        numberTextView.setText(getString(StringResourceIds.sendPinCodeNumber, AbstractContactIdFactory.toNonBreaking(phoneNumber)));

        // Prepares the dialog that onDeclareStart shows; cancelling it closes the dialog, abandons
        // the declaration, reopens landline entry and finishes this screen.
        showProgressDialog(StringResourceIds.declareProgressMessage, dialog -> {
            dismissDialog();
            goBackToLandline();
            finish();
        });

        announceResForAccessibility(StringResourceIds.sendPinCodeMessage);

        View declareButton = findViewById(ViewIds.sendCodeButton);

        declareButton.setOnClickListener(view -> startDeclare());

        AliasManager.getInstance().setUserNumber(null);
    }

    @Override
    public void onDeclareError(String msisdn, ContactId contactId, int status, int reason) {
        if (setupNavigationIcon())
            return;
        String s = "onAliasDeclareError: statusCode=" + status + " reason=" + reason;
        AliasErrorReporter.report(this, AliasErrorTags.declareLandlineError, status, reason);

        // Routing by status: 403 resets the subscription to the user-number step and closes the
        // screen; 400 is split by reason code; 805, 807, 802 and 803 share the generic service
        // error. Any other status appears in the message, e.g. status 500 fills the with-code text
        // with 500.
        switch (status) {
            case 403:
                AliasManager.getInstance().resetSubscription(AliasSubscriptionStep.USER_NUMBER, status);
                finish();
                break;

            case 400:
                // A reserved number or a forbidden country sends the user back to landline entry
                // once the dialog is confirmed; any other reason is shown as a number, e.g. reason
                // 12 fills the with-code message with 12.
                ReasonCode errorCode = ReasonCode.fromCode(reason);
                switch (errorCode) {
                    case NUMBER_ALREADY_RESERVED:
                        showDialogWithOk(
                                this,
                                StringResourceIds.numberAlreadyReserved,
                                () -> {
                                    AliasEnterLandlineActivity.startWithPhone(activity, phoneNumber);
                                    finish();
                                });
                        break;
                    case FORBIDDEN_COUNTRY:
                        showDialogWithOk(
                                this,
                                StringResourceIds.forbiddenCountry,
                                () -> {
                                    AliasEnterLandlineActivity.startWithPhone(activity, phoneNumber);
                                    finish();
                                });
                        break;
                    default:
                        AliasErrorDialog.show(this, getString(StringResourceIds.aliasErrorWithCode, reason));
                }
                break;

            case 805:
            case 807:
            case 802:
            case 803:
                AliasErrorDialog.show(this, getString(StringResourceIds.aliasServiceError));
                break;

            default:
                AliasErrorDialog.show(this, getString(StringResourceIds.aliasErrorWithCode, status));
                break;
        }

    }

    public static Intent createIntent(Context c, String phone, ContactId contactId) {
        Intent in = new Intent(c, AliasSendPinCodeActivity.class);
        in.putExtra("phone", phone);
        in.putExtra("contact", contactId);
        return in;
    }

    @Override
    public void onAliasDeclared(String phone, ContactId contactId) {
        if (setupNavigationIcon())
            return;

        // Passes on the number and contact id received in the intent, not the values echoed by the
        // callback.
        AliasAuthenticateAliasNumberActivity.start(this, phoneNumber, this.contactId);

        finish();
    }

    /**
     * Single-button message dialog whose accent-tinted OK button runs the given listener.
     */
    private static void showDialogWithOk(
            Activity context, int message, final ConfirmListener listener) {
        DialogBuilder builder = new DialogBuilder(context);

        builder.setMessage(message);
        builder.setPositiveButton(
                android.R.string.ok,
                listener,
                context.getColor(com.orange.phone.resources.ColorIds.accent));

        Dialog2 d = builder.create();

        // The message is read out as the dialog shows.
        d.showAndAnnounce();
    }
}
