/*
 * Second verification screen of the alias subscription. The user types a four-digit PIN for the
 * alias number, and a ValidateAliasTask checks it through the alias API. The class fills the hooks
 * of AliasAuthenticateNumberActivity, and validateTask keeps at most one check running at a time.
 * The task reports back through onValidateAliasStart, onAliasValidated and onValidateAliasError.
 * On success the alias context is stored, the step moves to ACTIVATE_REQUEST and the activation
 * tutorial opens. On an error a message is shown, the input is cleared and the user may be sent
 * back to request a new PIN.
 */
package com.orange.phone.business.alias.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.Tag;
import com.orange.phone.business.alias.AliasErrorDialog;
import com.orange.phone.business.alias.AliasManager;
import com.orange.phone.business.alias.AliasSubscriptionStep;
import com.orange.phone.business.alias.activity.task.ValidateAliasListener;
import com.orange.phone.business.alias.activity.task.ValidateAliasTask;
import com.orange.phone.business.alias.api.AliasApiClient;
import com.orange.phone.business.alias.api.AliasService;
import com.orange.phone.business.alias.api.util.AliasErrorReporter;
import com.orange.phone.business.alias.model.AliasContext;
import com.orange.phone.business.alias.model.ReasonCode;
import com.orange.phone.contact.ContactId;
import com.orange.phone.contact.MccContactIdFactory;
import com.orange.phone.contact.AbstractContactIdFactory;
import com.orange.phone.dialog.DialogBuilder;
import com.orange.phone.resources.ColorIds;
import com.orange.phone.resources.LayoutIds;
import com.orange.phone.resources.StringResourceIds;
import com.orange.phone.alias.analytics.AliasErrorTags;
import com.orange.phone.alias.analytics.AliasEventTags;
import com.orange.phone.alias.analytics.AliasPresentationTags;

/**
 * Activity to validate Pin code in order to authenticate alias number
 * Next intent is:
 * - AliasTutorialActivateActivity if authentication succeeded
 * - AliasSendPinCodeActivity if user asks for a new Pin code after too many attempts
 */
@SuppressLint("MissingSuperCall")
public class AliasAuthenticateAliasNumberActivity extends AliasAuthenticateNumberActivity implements ValidateAliasListener {
    private static final String TAG = AliasAuthenticateAliasNumberActivity.class.getSimpleName();

    /**
     * Pending PIN check, or null when none runs. validateCode only starts a task while this is
     * null, so repeated submits cannot send parallel requests. cancelValidation and resetTask set
     * it back to null.
     */
    private ValidateAliasTask validateTask;

    /**
     * Singleton taken in onCreate. The listener callbacks use it, so they rely on onCreate having
     * run first.
     */
    private AliasManager aliasManager;

    /**
     * Start activity
     */
    public static void start(Context context, String phoneNumber, ContactId contactId) {
        // The number and contact go in the "phone" and "contact" extras. addScreenExtras adds the
        // texts and header of the shared code screen, and the description embeds the number after
        // AbstractContactIdFactory.toNonBreaking. -1 is passed in the slot where the user-number
        // screen passes StringResourceIds.userCodeInfo.
        Intent intent = new Intent(context, AliasAuthenticateAliasNumberActivity.class);
        intent.putExtra("phone", phoneNumber);
        intent.putExtra("contact", contactId);
        addScreenExtras(intent,
                context.getString(StringResourceIds.aliasCodeDescription, AbstractContactIdFactory.toNonBreaking(phoneNumber)), StringResourceIds.aliasCodeTitle, StringResourceIds.aliasCodeHint,
                LayoutIds.aliasCodeHeader, -1, StringResourceIds.aliasCodeResend,
                StringResourceIds.aliasCodeNotReceived, StringResourceIds.aliasCodeChangeNumber
        );
        context.startActivity(intent);
    }

    @Override
    protected Tag.Activity getTrackingTag() {
        return AliasPresentationTags.enterCode;
    }

    @Override
    protected void cancelValidation() {
        // Cancels with interruption allowed, then drops the reference so a later validateCode can
        // start a fresh task.
        if (validateTask != null) {
            validateTask.cancel(true);
            validateTask = null;
        }
    }

    @Override
    protected void resetTask() {
        // Drops the reference without cancelling, unlike cancelValidation. Once it is null, the
        // next validateCode may launch another task.
        validateTask = null;
    }

    @Override
    protected void goToPreviousStep() {
        // Going back means asking for a new PIN for the same number and contact.
        AliasSendPinCodeActivity.start(activity, phone, contact);
    }

    @Override
    protected void onCancel() {
        // The cancel event is tracked before the base handling runs, the reverse of the order on
        // the user-number screen.
        Analytics.getInstance().trackEvent(this, AliasEventTags.codeCheckCancel);
        super.onCancel();
    }

    @Override
    protected void validateCode() {
        // Ignored while a task is pending. Only input of exactly four characters is sent: "123" or
        // "12345" does nothing and shows no error.
        if (validateTask == null) {
            String pinCode = codeInput.getText().toString();

            if (pinCode.length() == 4) {
                String text = "Pin code entered=" + pinCode;

                MccContactIdFactory lookup = MccContactIdFactory.getInstance(this);
                AliasService apiClient = AliasApiClient.getInstance(this);
                // This activity is the task's listener, so the results arrive in the callbacks
                // below.
                validateTask = new ValidateAliasTask(lookup, apiClient, phone, contact, pinCode, this);
                validateTask.execute();
            }
        }
    }

    @Override
    protected void hideErrorView() {
        // INVISIBLE rather than GONE keeps the view's space in the layout, so the form does not
        // shift when an error appears or clears.
        errorView.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onValidateAliasError(String phoneNumber, ContactId contactId, int statusCode, int reason) {
        // Results that arrive after the screen began closing are dropped.
        if (isClosing()) return;

        String message;
        String text = "onValidateAliasError: statusCode=" + statusCode + " reason=" + reason;
        // The raw codes are reported before any UI handling, so they are recorded even for 403,
        // which returns early.
        AliasErrorReporter.report(this, AliasErrorTags.serverCodeCheckError, statusCode, reason);
        switch (statusCode) {
            // For 400 the reason picks the outcome. An invalid PIN opens the generic error dialog,
            // and too many attempts opens the resend/cancel dialog. Any other reason only sets the
            // inline text, formatted with the reason.
            case 400:
                // refer to ReasonCode for more info
                switch (ReasonCode.fromCode(reason)) {
                    case INVALID_PIN_CODE:
                        message = getString(StringResourceIds.invalidCodeError);
                        AliasErrorDialog.show(this, message);
                        break;
                    case TOO_MANY_ATTEMPTS:
                        message = getString(StringResourceIds.tooManyAttemptsError);
                        showErrorDialog(StringResourceIds.tooManyAttemptsTitle);
                        break;
                    default:
                        message = getString(StringResourceIds.aliasErrorWithCode, reason);
                        break;
                }
                break;
            case 403:
                // 403 resets the subscription to the USER_NUMBER step and closes the screen
                // without touching the inline error.
                aliasManager.resetSubscription(AliasSubscriptionStep.USER_NUMBER, statusCode);
                finish();
                return;
            // These four service statuses share one service error message.
            case 802:
            case 803:
            case 805:
            case 807:
                message = getString(StringResourceIds.aliasServiceError);
                AliasErrorDialog.show(this, message);
                break;
            default:
                // Any other status, e.g. 500, shows aliasErrorWithCode formatted with the status
                // itself.
                message = getString(StringResourceIds.aliasErrorWithCode, statusCode);
                AliasErrorDialog.show(this, message);
                break;
        }

        // All paths except 403 reach this point. The message also shows inline, and the input is
        // emptied and validation disabled so a new PIN must be typed.
        errorView.setText(message);
        errorView.setVisibility(View.VISIBLE);

        // Reset pin code
        codeInput.setText("");
        setValidateEnabled(false);
    }

    @Override
    public void onAliasValidated(String phoneNumber, ContactId contactId, AliasContext aliasContext) {
        if (isClosing()) return;

        // The returned context goes to the manager before the step advances.
        aliasManager.onAliasContextDiscovered(aliasContext);

        // Subscription steps success
        aliasProvider.setSubscriptionStep(AliasSubscriptionStep.ACTIVATE_REQUEST);
        AliasTutorialActivateActivity.start(this);
        finish();
    }

    @Override
    public void onValidateAliasStart() {
        setLoadingMessage(StringResourceIds.validatingCodeMessage);

        showLoading();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The number from the intent is recorded on the manager as the alias number being
        // subscribed.
        aliasManager = AliasManager.getInstance();
        aliasManager.setAliasNumber(phone);

    }

    /**
     * Non-cancelable dialog shown after too many attempts. Resend reopens PIN sending for the same
     * number. Cancel moves the step back to USER_AUTHENTICATED and shows a resume-later notice
     * whose OK closes the screen.
     */
    private void showErrorDialog(int titleId) {
        DialogBuilder builder = new DialogBuilder(this);
        builder.setCancelable(false);
        builder.setTitle(titleId);
        builder.setMessage(StringResourceIds.tooManyAttemptsMessage);
        builder.setPositiveButton(StringResourceIds.resendCodeButton, () -> {
            AliasSendPinCodeActivity.start(this, phone, contact);
            finish();
        }, getColor(ColorIds.accent));
        builder.setNegativeButton(StringResourceIds.cancelButton, () -> {
            aliasProvider.setSubscriptionStep(AliasSubscriptionStep.USER_AUTHENTICATED);
            showFinishDialog(
                    StringResourceIds.resumeLaterTitle,
                    StringResourceIds.resumeLaterMessage);
        });
        builder.create().show();
    }

    // Informs the user and closes the screen once confirmed
    private void showFinishDialog(int titleId, int messageId) {
        DialogBuilder builder = new DialogBuilder(this);
        builder.setCancelable(false);
        builder.setTitle(titleId);
        builder.setMessage(messageId);
        builder.setPositiveButton(android.R.string.ok, () -> {
            // The keyboard is hidden before finishing so it does not stay open over the next
            // screen.
            hideKeyboard(codeLayout);
            finish();
        }, getColor(ColorIds.accent));
        builder.create().show();
    }
}
