/*
 * Lets the user type a mobile number, checks it as it changes, picks the SIM it belongs to and
 * sends it for authentication. validateNumber enables the submit button only for numbers the
 * contact resolver classes as mobile. submitNumber then starts an AuthenticateMobileTask, and its
 * results come back through onAuthenticateStart, onAuthenticated and onAuthenticateError. The
 * authTask field is the shared guard: while it is set no second request starts, and it is cleared
 * by cancelAuthTask, or by setupNavigationIcon when a result arrives. onResume refreshes the
 * chosen SIM each time the screen returns, and applyMcc passes the mobile country code to the
 * resolver.
 */
package com.orange.phone.business.alias.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.telephony.SubscriptionInfo;
import android.view.Gravity;
import android.view.View;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberType;
import com.android.contacts.common.util.PhoneNumberFormatter;
import com.orange.phone.resources.ColorIds;
import com.orange.phone.resources.LayoutIds2;
import com.orange.phone.resources.StringResourceIds;
import com.orange.phone.resources.ViewIds;
import com.orange.phone.alias.analytics.AliasErrorTags;
import com.orange.phone.alias.analytics.AliasEventTags;
import com.orange.phone.alias.analytics.AliasPresentationTags;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.Tag;
import com.orange.phone.business.alias.AliasErrorDialog;
import com.orange.phone.business.alias.AliasSubscriptionStep;
import com.orange.phone.business.alias.activity.task.AuthenticateMobileListener;
import com.orange.phone.business.alias.activity.task.AuthenticateMobileTask;
import com.orange.phone.business.alias.api.AliasApiClient;
import com.orange.phone.business.alias.api.util.AliasErrorReporter;
import com.orange.phone.business.alias.model.ReasonCode;
import com.orange.phone.business.alias.provider.AliasProvider;
import com.orange.phone.business.theme.OdbActivity;
import com.orange.phone.calllog.CallLogUtils;
import com.orange.phone.contact.ContactId;
import com.orange.phone.contact.MccContactIdFactory;
import com.orange.phone.dialog.DialogBuilder;
import com.orange.phone.settings.widget.ChoiceItem;
import com.orange.phone.settings.widget.OD_HeaderPreferenceActivity;
import com.orange.phone.util.NetworkUtils;
import com.orange.phone.util.SimUtils;
import com.orange.phone.widget.FlatPanel;
import com.orange.phone.widget.TextInputLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * onCreate sets the screen up through initLayout instead of calling super.onCreate itself, which
 * this lint suppression covers.
 */
@SuppressLint("MissingSuperCall")
public class AliasEnterUserNumberActivity extends OdbActivity implements AuthenticateMobileListener {

    private static final String TAG = AliasEnterUserNumberActivity.class.getSimpleName();
    private AliasProvider aliasProvider;
    private TextView submitButton;
    TextInputLayout numberInputLayout;
    /**
     * Non-null only while an authentication request is running; submitNumber ignores taps until
     * cancelAuthTask or setupNavigationIcon sets it back to null.
     */
    private AuthenticateMobileTask authTask;
    private MccContactIdFactory contactResolver;
    /**
     * Holds the ICC ID of the chosen SIM, not a phone number; it is set in onResume and stays null
     * when no slot yields one, in which case submitNumber shows an error instead of
     * authenticating.
     */
    private String selectedNumber;

    @Override
    protected Tag.Activity getTrackingTag() {
        return AliasPresentationTags.enterMsisdn;
    }

    /**
     * The phone extra is added only when non-null; onCreate checks for it to prefill and validate
     * the field.
     */
    public static void start(Context context, String phone) {
        Intent intent = new Intent(context, AliasEnterUserNumberActivity.class);
        if (null != phone) {
            intent.putExtra("phone", phone);
        }
        context.startActivity(intent);
    }

    /**
     * Tracks the cancel event, hides the keyboard and cancels any running request before closing
     * the screen.
     */
    @Override
    public void onNavigationClicked() {
        Analytics.getInstance().trackEvent(this, AliasEventTags.msisdnCancel);
        hideKeyboard(numberInputLayout.getEditText());
        cancelAuthTask();
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.initLayout(savedInstanceState, LayoutIds2.enterUserNumberContent, LayoutIds2.enterUserNumberFooter);
        aliasProvider = AliasProvider.getInstance(this);
        contactResolver = MccContactIdFactory.getInstance(this);
        submitButton = findViewById(ViewIds.submitButton);
        submitButton.setOnClickListener(v -> submitNumber());

        View termsAndConditions = findViewById(ViewIds.termsAndConditions);
        termsAndConditions.setOnClickListener(v -> openTermsAndConditions());

        Intent intent = getIntent();

        int gravity;
        numberInputLayout = findViewById(ViewIds.numberInput);

        if(isRtl()) {
            gravity = Gravity.END;
        } else {
            gravity = Gravity.START;
        }
        numberInputLayout.setGravity(gravity);

        // Recording USER_NUMBER lets AliasPresentationServiceActivity.openNextStep route back to
        // this screen when setup is resumed later.
        aliasProvider.setSubscriptionStep(AliasSubscriptionStep.USER_NUMBER);
        if (intent.hasExtra("phone")) {
            String phoneNumber = intent.getStringExtra("phone");
            numberInputLayout.setText(phoneNumber);
            // A prefilled number enables submit first, then validateNumber disables it again when
            // the number cannot be submitted, because it runs after this call.
            setNextEnabled(true);
            validateNumber(phoneNumber);
        } else {
            setNextEnabled(false);
        }

        ScrollView scrollView = findViewById(ViewIds.scrollView);
        View listContent = findViewById(ViewIds.scrollContent);
        new ScrollToBottomHelper(listContent, new UserNumberScrollToBottomCallback(this, scrollView));

        PhoneNumberFormatter.setPhoneNumberFormattingTextWatcher(this, numberInputLayout.getEditText());
        numberInputLayout.addTextWatcher(new AliasEnterUserNumberWatcher(this));
        // The callback given here dismisses the dialog, cancels any running request and closes the
        // screen; onAuthenticateStart later sets the dialog's message and shows it.
        showProgressDialog(StringResourceIds.enterUserNumberTitle, dialog -> {
            dismissDialog();
            cancelAuthTask();
            finish();
        });

        // applyMcc stores the country code on both the provider and the resolver; the result of
        // checkNetwork is ignored here because its dialog closes the screen when OK is pressed.
        applyMcc();
        checkNetwork();
    }

    @Override
    public void onAuthenticateStart() {
        setDialogMessage(StringResourceIds.progressMessage);
        showDialog();
    }

    /**
     * Called first by both result callbacks: it hides the progress dialog and clears authTask so
     * the user can submit again, then returns true when the activity is finishing or destroyed so
     * the callback stops before opening anything.
     */
    protected boolean setupNavigationIcon() {
        dismissDialog();
        authTask = null;
        return isFinishing() || isDestroyed();
    }

    /**
     * Cancels any request still running when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        cancelAuthTask();
    }

    /**
     * Does nothing when no request is running; otherwise it cancels the task with true and drops
     * the reference so a later submit can start a new one.
     */
    private void cancelAuthTask() {
        if (null != authTask) {
            authTask.cancel(true);
            authTask = null;
        }
    }

    @Override
    public void onBackPressed() {
        Analytics.getInstance().trackEvent(this, AliasEventTags.msisdnCancel);
        super.onBackPressed();
        cancelAuthTask();
    }

    /**
     * Rebuilds the SIM choice on every resume from slots 0 and 1; a slot adds a label only when it
     * has a subscription, and that slot's ICC ID is kept for selectedNumber.
     */
    @Override
    protected void onResume() {
        super.onResume();
        final FlatPanel simSelector = findViewById(ViewIds.simSelector);
        List<String> subscriptions = new ArrayList<>();
        SubscriptionInfo s1 = CallLogUtils.getSubscriptionForSlot(this, 0);
        String iccId1 = null;
        if (s1 != null) {
            subscriptions.add(getString(StringResourceIds.firstSimLabel, s1.getCarrierName()));
            iccId1 = SimUtils.getIccId(this, s1);
        }

        String iccId2 = null;
        SubscriptionInfo s2 = CallLogUtils.getSubscriptionForSlot(this, 1);
        if (s2 != null) {
            subscriptions.add(getString(StringResourceIds.secondSimLabel, s2.getCarrierName()));
            iccId2 = SimUtils.getIccId(this, s2);
        }

        // Two labels means both slots are active, so the selector is shown with its choice taken
        // from aliasProvider.isSim1: true picks index 0 and slot 0's ICC ID, false picks index 1
        // and slot 1's.
        if (subscriptions.size() == 2) {
            simSelector.setVisibility(View.VISIBLE);
            TextView simSelection = findViewById(ViewIds.simSelection);
            String label = subscriptions.get((aliasProvider.isSim1()) ? 0 : 1);
            selectedNumber = (aliasProvider.isSim1()) ? iccId1 : iccId2;
            final String finalSubs1 = iccId1;
            final String finalSubs2 = iccId2;
            final ChoiceItem simChoiceItem = new ChoiceItem(ViewIds.simSelector,
                    StringResourceIds.simChoiceTitle,
                    getString(StringResourceIds.simChoiceSummary),
                    subscriptions.toArray(new String[0]),
                    label, (c, i, v) -> {
                        // Index i follows the order of the subscriptions list, so choosing 0 marks
                        // SIM 1 in the provider and selects slot 0's ICC ID, while choosing 1
                        // selects slot 1's.
                        aliasProvider.setSim1(i == 0);
                        selectedNumber = (0 == i) ? finalSubs1 : finalSubs2;
                        simSelection.setText(subscriptions.get(i));
                    }
            );
            simSelection.setText(label);
            simSelector.setOnClickListener(v ->
                    resourceReleaser = OD_HeaderPreferenceActivity.showChoiceDialog(this, simChoiceItem));
        } else {
            simSelector.setVisibility(View.GONE);
            // Without two SIMs, prefer the first slot when it is available
            selectedNumber = (null != iccId1) ? iccId1 : iccId2;
            // Example: only slot 1 has a SIM, so iccId1 is null, selectedNumber becomes iccId2 and
            // SIM 1 is set to false; with no SIM at all, selectedNumber stays null.
            aliasProvider.setSim1(null != iccId1);
        }

    }

    /**
     * When there is no connection, shows a non-cancelable dialog whose OK button closes the
     * screen, and returns false so that submitNumber stops.
     */
    private boolean checkNetwork() {
        if (!NetworkUtils.isNetworkConnected(this)) {
            DialogBuilder dialog = new DialogBuilder(this);
            dialog.setCancelable(false);
            dialog.setMessage(StringResourceIds.noNetworkMessage);
            dialog.setPositiveButton(android.R.string.ok, this::finish,
                    getColor(ColorIds.dialogButton));
            dialog.create().show();
            return false;
        }
        return true;
    }

    /**
     * Prefers the MCC of the default subscription and falls back to the device configuration's MCC
     * when there is none; the same value goes to the provider and to the contact resolver.
     */
    private void applyMcc() {
        int mcc;
        SubscriptionInfo si = SimUtils.getDefaultSubscriptionInfo(this);
        if (null == si) {
            mcc = getResources().getConfiguration().mcc;
        } else {
            mcc = si.getMcc();
        }
        aliasProvider.setMcc(mcc);
        contactResolver.applyCountryCode(mcc);
    }

    /**
     * Runs only when no request is pending, so repeated taps start a single request; the network
     * is checked before the SIM, and the number is sent as it is displayed in the field.
     */
    private void submitNumber() {
        if (null == authTask) {
            String displayNumber = numberInputLayout.getText().toString();
            if (checkNetwork()) {
                if (null != selectedNumber) {
                    // The chosen SIM's ICC ID is stored before the request starts.
                    aliasProvider.setSimId(selectedNumber);
                    ContactId contactId = contactResolver.lookupContactId(displayNumber);
                    authTask = new AuthenticateMobileTask(AliasApiClient.getInstance(this), displayNumber, contactId, this);
                    authTask.execute(this);
                } else {
                    AliasErrorDialog.show(this, getString(StringResourceIds.noSimNumberError));
                }
            }
        }
    }

    /**
     * Stops if the screen is already closing; otherwise opens AliasAuthenticateUserNumberActivity
     * with the authenticated number and contact ID, then closes this screen.
     */
    @Override
    public void onAuthenticated(String n, ContactId contactId) {
        if (setupNavigationIcon())
            return;

        AliasAuthenticateUserNumberActivity.start(this, n, contactId);
        finish();
    }

    private void openTermsAndConditions() {
        Intent intent = new Intent(getApplicationContext(), AliasTermsAndConditions.class);
        startActivity(intent);
    }

    /**
     * Enabled state and focusability always change together, so a disabled button is also skipped
     * by focus navigation.
     */
    private void setNextEnabled(boolean enable) {
        submitButton.setEnabled(enable);
        submitButton.setFocusable(enable);
    }

    /**
     * Outcomes: bad characters show an error and disable submit; no contact ID clears the error
     * and disables submit; a mobile number clears the error, is announced for accessibility and
     * enables submit; a valid non-mobile number clears the error but disables submit; anything
     * else shows the not-mobile error.
     */
    void validateNumber(String number) {
        // Only digits, spaces and an optional leading '+' are accepted
        if (!number.matches("^\\+?[\\d ]*+")) {
            // For example, "+33 6 12" passes the pattern while "06-12" fails on the dash; an empty
            // string also passes, because the digit group may be empty.
            numberInputLayout.setHelperText(getString(StringResourceIds.invalidNumberCharactersError));
            setNextEnabled(false);
            return;
        }

        ContactId contactId = contactResolver.lookupContactId(number);

        if (null != contactId) {
            boolean isMobile = (contactId.getNumberType() == PhoneNumberType.MOBILE);
            // Valid non-mobile numbers show no error but cannot be submitted
            boolean isAllowed = isMobile || contactId.isValid();

            if (isAllowed) {
                numberInputLayout.setHelperText(null);
                if (isMobile) {
                    numberInputLayout.announceForAccessibility(getString(StringResourceIds.validNumberAnnouncement));
                    setNextEnabled(true);
                } else {
                    setNextEnabled(false);
                }
            } else {
                numberInputLayout.setHelperText(getString(StringResourceIds.notMobileNumberError));
                setNextEnabled(false);
            }
        } else {
            numberInputLayout.setHelperText(null);
            setNextEnabled(false);
        }
    }

    /**
     * Stops if the screen is closing; otherwise it counts the failed attempt, maps the status and
     * reason code to a message, shows it and reports both codes.
     */
    @Override
    public void onAuthenticateError(
            String enteredDisplayNumber,
            ContactId contactId,
            int status,
            int code) {

        if (setupNavigationIcon())
            return;

        String errorMessage = "onMobileAuthenticateError" +
                " statusCode=" + status +
                " reason=" + code;

        // Each failed request raises the stored count by one before the message is chosen.
        aliasProvider.setAuthRequestCount(aliasProvider.getAuthRequestCount() + 1);

        String msg;
        // Status 400 is split by reason code; 802, 805 and 807 share the rejected message and 803
        // gets the locked message. Any other status shows its own value, so status 500 fills
        // errorWithCode with 500, while a 400 with an unknown reason shows the reason code
        // instead.
        switch (status) {
            case 400:
                if (code == ReasonCode.INCONSISTENT_NUMBER.getCode()) {
                    msg = getString(StringResourceIds.inconsistentNumberError);
                } else if (code == ReasonCode.BADLY_FORMATTED_NUMBER.getCode()) {
                    msg = getString(StringResourceIds.badlyFormattedNumberError);
                } else {
                    msg = getString(StringResourceIds.errorWithCode, code);
                }
                break;
            case 805:
            case 807:
            case 802:
                msg = getString(StringResourceIds.numberRejectedError);
                break;
            case 803:
                msg = getString(StringResourceIds.numberLockedError);
                break;
            default:
                msg = getString(StringResourceIds.errorWithCode, status);
                break;
        }

        AliasErrorDialog.show(this, msg);
        AliasErrorReporter.report(this, AliasErrorTags.authenticateMsisdn, status, code);
    }
}
