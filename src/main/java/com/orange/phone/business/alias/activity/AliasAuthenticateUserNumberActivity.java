/*
 * First verification screen of the alias subscription. The user enters a four-digit OTP for their
 * own number, and a ValidateMobileTask checks it through the alias API. It fills the same
 * AliasAuthenticateNumberActivity hooks as the alias-number screen, but its listener has three
 * outcomes. onAliasContextReceived records the authentication and routes on through
 * AliasSyncActivity, onMobileValidated ends the flow on a payment status, and
 * onValidateMobileError shows an error. onCreate marks the step AUTH_USER_NUMBER; success moves it
 * to USER_AUTHENTICATED, and a payment refusal moves it back to USER_NUMBER.
 */
package com.orange.phone.business.alias.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.Tag;
import com.orange.phone.business.alias.AliasErrorDialog;
import com.orange.phone.business.alias.AliasManager;
import com.orange.phone.business.alias.AliasSubscriptionStep;
import com.orange.phone.business.alias.activity.task.ValidateMobileListener;
import com.orange.phone.business.alias.activity.task.ValidateMobileTask;
import com.orange.phone.business.alias.api.AliasApiClient;
import com.orange.phone.business.alias.api.AliasService;
import com.orange.phone.business.alias.api.util.AliasErrorReporter;
import com.orange.phone.business.alias.model.AliasContext;
import com.orange.phone.business.alias.model.Payment;
import com.orange.phone.business.alias.model.ReasonCode;
import com.orange.phone.business.alias.provider.AliasProvider;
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
 * Activity to validate OTP code in order to authenticate user number
 * Next intent is:
 * - AliasSyncActivity if authentication succeeded
 * - AliasEnterUserNumberActivity if too many attempts
 */
@SuppressLint("MissingSuperCall")
public class AliasAuthenticateUserNumberActivity extends AliasAuthenticateNumberActivity implements ValidateMobileListener {
    private static final String TAG = AliasAuthenticateUserNumberActivity.class.getSimpleName();

    /**
     * Pending OTP check, or null. validateCode only starts one when this is null.
     */
    private ValidateMobileTask validateTask;

    private AliasManager aliasManager;

    /**
     * Same extras as the alias screen, but StringResourceIds.userCodeInfo fills the info slot.
     */
    public static void start(Context context, String phoneNumber, ContactId contactId) {
        Intent intent = new Intent(context, AliasAuthenticateUserNumberActivity.class);
        intent.putExtra("phone", phoneNumber);
        intent.putExtra("contact", contactId);
        addScreenExtras(
                intent,
                context.getString(StringResourceIds.userCodeDescription, AbstractContactIdFactory.toNonBreaking(phoneNumber)),
                StringResourceIds.userCodeTitle,
                StringResourceIds.userCodeHint,
                LayoutIds.userCodeHeader,
                StringResourceIds.userCodeInfo,
                StringResourceIds.userCodeResend,
                StringResourceIds.userCodeNotReceived,
                StringResourceIds.userCodeChangeNumber
        );
        context.startActivity(intent);
    }

    @Override
    protected Tag.Activity getTrackingTag() {
        return AliasPresentationTags.authenticateMsisdn;
    }

    @Override
    protected void cancelValidation() {
        // Cancels with interruption allowed and clears the reference so a new check can start.
        if (validateTask != null) {
            validateTask.cancel(true);
            validateTask = null;
        }
    }

    @Override
    protected void resetTask() {
        validateTask = null;
    }

    @Override
    protected void goToPreviousStep() {
        // Back leads to the number entry screen and passes the current number.
        AliasEnterUserNumberActivity.start(this, phone);
    }

    @Override
    protected void onCancel() {
        // Base cancel handling runs before the event is tracked.
        super.onCancel();
        Analytics.getInstance().trackEvent(this, AliasEventTags.authenticateMsisdnCancel);
    }

    @Override
    protected void validateCode() {
        if (validateTask == null) {
            String otpCode = codeInput.getText().toString();

            // Exactly four characters, as on the alias screen. Shorter or longer input is silently
            // ignored.
            if (otpCode.length() == 4) {
                String text = "OTP code entered=" + otpCode;

                MccContactIdFactory lookup = MccContactIdFactory.getInstance(this);
                AliasService apiClient = AliasApiClient.getInstance(this);
                validateTask = new ValidateMobileTask(lookup, apiClient, phone, contact, otpCode, this);
                validateTask.execute();
            }
        }
    }

    @Override
    protected void hideErrorView() {}

    @Override
    public void onAliasContextReceived(String phoneNumber, ContactId contactId, AliasContext
            aliasContext) {
        if (isClosing()) return;

        String text = "onValidateMobileSuccess: " + phoneNumber;

        // Stores the contact as user id and the auth time in milliseconds. It also resets the
        // counter that onValidateMobileError increments.
        aliasProvider.setUserId(contact);
        aliasProvider.setAuthTime(System.currentTimeMillis());
        aliasProvider.setAuthRequestCount(0);

        // Subscription step success
        aliasProvider.setSubscriptionStep(AliasSubscriptionStep.USER_AUTHENTICATED);

        // Payment is set to ACTIVE on this path. onMobileValidated stores the refused status
        // through handlePaymentStatus instead.
        aliasManager.setPayment(Payment.ACTIVE);
        // Any pending alias number is cleared: the alias step starts afresh.
        aliasManager.setAliasNumber((String) null);

        // The context may be null, and the manager is only told about it when one came back.
        if (aliasContext != null) {
            aliasManager.onAliasContextDiscovered(aliasContext);
        }

        // Start sync activity
        AliasSyncActivity.routeAfterCheck(this);
    }

    @Override
    public void onMobileValidated(String phoneNumber, ContactId contactId, Payment payment) {
        if (isClosing()) return;

        String text = "onValidateMobileUnAuthorized: " + phoneNumber + " payment=" + payment;

        // This outcome ends the flow. handlePaymentStatus stores the payment, resets the step to
        // USER_NUMBER and shows a dialog whose OK finishes this screen.
        handlePaymentStatus(this, payment);
    }

    @Override
    public void onValidateMobileError(String phoneNumber, ContactId contactId, int statusCode, int reason) {
        if (isClosing()) return;

        String message;
        String text = "onValidateMobileError: statusCode=" + statusCode + " reason=" + reason;
        AliasErrorReporter.report(this, AliasErrorTags.msisdnError, statusCode, reason);
        // Every error, whatever its code, increments the stored request counter; the success path
        // sets it back to 0.
        aliasProvider.setAuthRequestCount(aliasProvider.getAuthRequestCount() + 1);

        switch (statusCode) {
            // An invalid PIN clears the input. Too many attempts returns early with its own
            // dialog, skipping the common dialog and inline text. Other reasons show
            // userErrorWithCode formatted with the reason.
            case 400:
                // refer to ReasonCode for more info
                switch (ReasonCode.fromCode(reason)) {
                    case INVALID_PIN_CODE:
                        message = getString(StringResourceIds.invalidCodeError);

                        // Reset pin code
                        codeInput.setText("");
                        setValidateEnabled(false);
                        break;
                    case TOO_MANY_ATTEMPTS:
                        showTooManyAttemptsDialog();
                        return;
                    default:
                        message = getString(StringResourceIds.userErrorWithCode, reason);
                        break;
                }
                break;
            // 803 gets an account-specific message, whereas the alias screen groups it with the
            // service errors. The typed code is kept.
            case 803:
                message = getString(StringResourceIds.userAccountError);
                break;

            case 802:
            case 805:
            case 807:
                message = getString(StringResourceIds.userServiceError);
                break;

            // Unknown statuses, e.g. 500, show the status in the message and clear the input.
            default:
                message = getString(StringResourceIds.userErrorWithCode, statusCode);

                // Reset pin code
                codeInput.setText("");
                setValidateEnabled(false);
                break;
        }

        // Every path except too-many-attempts shows the message both in a dialog and inline.
        AliasErrorDialog.show(this, message);
        errorView.setText(message);
        errorView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onValidateMobileStart() {
        showLoading();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        aliasProvider.setSubscriptionStep(AliasSubscriptionStep.AUTH_USER_NUMBER);

        aliasManager = AliasManager.getInstance();
        aliasManager.setUserNumber(phone);

    }

    /**
     * Non-cancelable message whose OK finishes the given activity, which may be any caller of
     * handlePaymentStatus.
     */
    private static void showMessageDialog(Activity activity, int messageId) {
        DialogBuilder builder = new DialogBuilder(activity);
        builder.setCancelable(false);
        builder.setMessage(messageId);
        builder.setPositiveButton(android.R.string.ok, activity::finish, activity.getColor(ColorIds.accent));
        builder.create().show();
    }

    private void showTooManyAttemptsDialog() {
        DialogBuilder builder = new DialogBuilder(this);
        builder.setMessage(StringResourceIds.userTooManyAttemptsMessage);
        builder.setCancelable(false);
        builder.setPositiveButton(android.R.string.ok, () -> {
            hideKeyboard(codeLayout);
            // No number is passed back, so the user starts number entry over.
            AliasEnterUserNumberActivity.start(this, null);
            finish();
        }, getColor(ColorIds.accent));
        builder.create().show();
    }

    /**
     * Static and taking any Activity, so it uses no state of this screen. NOT_ACTIVE and
     * NOT_ELIGIBLE have their own messages; any other value, e.g. ACTIVE, gets the unauthorized
     * message.
     */
    public static void handlePaymentStatus(Activity activity, Payment payment) {
        int stringId;
        switch (payment) {
            case NOT_ACTIVE:
                stringId = StringResourceIds.paymentNotActiveMessage;
                break;
            case NOT_ELIGIBLE:
                stringId = StringResourceIds.paymentNotEligibleMessage;
                break;
            default:
                stringId = StringResourceIds.paymentUnauthorizedMessage;
                break;
        }

        // Payment and step are saved through singletons before the dialog opens, so they persist
        // even if the dialog is never confirmed.
        AliasManager.getInstance().setPayment(payment);
        AliasProvider.getInstance(activity).setSubscriptionStep(AliasSubscriptionStep.USER_NUMBER);
        showMessageDialog(activity, stringId);
    }
}
