/*
 * Subscription screen where the user types the alias number and gives consent, then goes on to PIN
 * sending. Each lookup uses MccContactIdFactory and canUseNumber, and the continue button is
 * enabled only for a usable number. A formatting watcher and an AliasEnterLandlineWatcher built
 * with this activity are attached to the input; validateNumber and phoneInputLayout are
 * package-private. The consent listener re-evaluates the button when the box changes. Submitting
 * saves the AUTH_ALIAS step and opens AliasSendPinCodeActivity, while leaving by back or
 * navigation first asks for confirmation.
 */
package com.orange.phone.business.alias.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.widget.CheckBox;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.android.contacts.common.util.PhoneNumberFormatter;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.Tag;
import com.orange.phone.business.alias.AliasManager;
import com.orange.phone.business.alias.AliasSubscriptionStep;
import com.orange.phone.business.alias.prefs.AliasCallInfo;
import com.orange.phone.business.alias.provider.AliasProvider;
import com.orange.phone.business.theme.OdbSubscriptionActivity;
import com.orange.phone.contact.ContactId;
import com.orange.phone.contact.MccContactIdFactory;
import com.orange.phone.dialog.DialogBuilder;
import com.orange.phone.resources.ColorIds;
import com.orange.phone.resources.LayoutIds2;
import com.orange.phone.resources.StringResourceIds;
import com.orange.phone.resources.ViewIds;
import com.orange.phone.alias.analytics.AliasEventTags;
import com.orange.phone.alias.analytics.AliasPresentationTags;
import com.orange.phone.util.ThemeUtils;
import com.orange.phone.widget.TextInputLayout;

/**
 * Activity to enter a landline number whose ownership has to be verified
 * Next intent is:
 * - AliasSendPinCodeActivity to send a Pin code and validate alias
 */
@SuppressLint("MissingSuperCall")
public class AliasEnterLandlineActivity extends OdbSubscriptionActivity {
    private static final String TAG = AliasEnterLandlineActivity.class.getSimpleName();

    private TextView confirmButton;
    private CheckBox consentCheckBox;
    TextInputLayout phoneInputLayout;
    /**
     * Assigned after the consent listener is registered. That listener dereferences it, so it must
     * not fire before this assignment.
     */
    private MccContactIdFactory contactIdFactory;
    private AliasProvider provider;

    @Override
    protected Tag.Activity getTrackingTag() {
        return AliasPresentationTags.enterLandline;
    }

    @Override
    public void onNavigationClicked() {
        // The toolbar exit only happens after the user confirms, and the keyboard is hidden before
        // finishing.
        showPositiveDialog(() -> {
            trackBackEvent();
            hideKeyboard(phoneInputLayout.getEditText());
            finish();
        });
    }

    @Override
    public void onBackPressed() {
        showPositiveDialog(() -> {
            trackBackEvent();
            // The qualified super call reaches the platform back handling from inside the lambda.
            // An unqualified onBackPressed() would run this override and open the dialog again.
            AliasEnterLandlineActivity.super.onBackPressed();
        });
    }

    private void trackBackEvent() {
        Analytics.getInstance().trackEvent(this, AliasEventTags.landlineCancel);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        provider = AliasProvider.getInstance(this);

        // Layout, header and step 1 of 3, matching the counts given to the step indicator's
        // content description below.
        super.initSubscriptionLayout(savedInstanceState, LayoutIds2.activityAliasEnterLandline, LayoutIds2.subscriptionHeader, 1, 3);

        setContentDescriptionWithCounts(ViewIds.stepIndicator, 1, 3);

        phoneInputLayout = (TextInputLayout) findViewById(ViewIds.phoneInputLayout);
        phoneInputLayout.setGravity(isRtl() ? Gravity.END : Gravity.START);
        confirmButton = (TextView) findViewById(ViewIds.continueButton);
        confirmButton.setOnClickListener(v -> submitNumber());

        consentCheckBox = (CheckBox) findViewById(ViewIds.consentCheckBox);
        // Unchecking always disables continue. Checking looks up the current text again.
        consentCheckBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (isChecked) {
                CharSequence phoneNumber = phoneInputLayout.getText();
                ContactId contactId = contactIdFactory.lookupContactId(phoneNumber.toString());
                if (contactId == null || contactId.isValid()) {
                    setConfirmEnabled(false);
                } else {
                    setConfirmEnabled(canUseNumber(contactId));
                }
            } else {
                setConfirmEnabled(false);
            }
        });

        contactIdFactory = MccContactIdFactory.getInstance(this);

        PhoneNumberFormatter.setPhoneNumberFormattingTextWatcher(this, phoneInputLayout.getEditText());
        phoneInputLayout.addTextWatcher(new AliasEnterLandlineWatcher(this));

        Intent intent = getIntent();
        // The extra is removed before restarting the main activity, so later reads of this intent
        // no longer see it.
        if (intent.hasExtra("theme")) {
            intent.removeExtra("theme");
            ThemeUtils.restartMainActivity(this, this);
        }

        String preFill = intent.getStringExtra("phone");
        // A pre-filled number is checked right away, so the button reflects it before the user
        // types anything.
        if (preFill != null) {
            phoneInputLayout.setText(preFill);

            validateNumber(preFill);
        }

        ScrollView v = (ScrollView) findViewById(ViewIds.scrollView);
        new ScrollToBottomHelper(findViewById(ViewIds.scrollContent),
                new LandlineScrollToBottomCallback(this, v));

        // An info dialog opens on every creation. Understood has no action and only closes it,
        // while cancel finishes the screen.
        DialogBuilder builder = new DialogBuilder(this);
        builder.setTitle(StringResourceIds.landlineInfoTitle);
        builder.setMessage(StringResourceIds.landlineInfoMessage);
        builder.setPositiveButton(StringResourceIds.understoodButton, null, getColor(ColorIds.accent));
        builder.setNegativeButton(StringResourceIds.cancelButton, this::finish);
        builder.create().show();
    }

    private void setConfirmEnabled(boolean enabled) {
        confirmButton.setEnabled(enabled);
        // Focusability follows the enabled state, so a disabled button is skipped during focus
        // navigation.
        confirmButton.setFocusable(enabled);
    }

    private void submitNumber() {
        String phoneNumber = phoneInputLayout.getText().toString();
        ContactId contactId = contactIdFactory.lookupContactId(phoneNumber);

        // The AUTH_ALIAS step is saved before moving on, and this screen then finishes.
        provider.setSubscriptionStep(AliasSubscriptionStep.AUTH_ALIAS);
        AliasSendPinCodeActivity.start(this, phoneNumber, contactId);
        finish();
    }

    void validateNumber(String text) {
        // Allows an optional leading + followed by digits and spaces only. For example "+12 345"
        // passes, while "12-34" fails and shows the invalid-characters help.
        if (!text.matches("^\\+?[\\d ]*+")) {
            phoneInputLayout.setHelperText(getString(StringResourceIds.invalidCharactersError));
            setConfirmEnabled(false);

            return;
        }

        ContactId contactId = contactIdFactory.lookupContactId(text);
        if (contactId != null) {
            boolean canUse = canUseNumber(contactId);
            // The not-eligible help appears only when the number is unusable and isValid() is
            // false. An unusable number whose isValid() is true clears the help but keeps continue
            // disabled.
            if (!canUse && !contactId.isValid()) {
                phoneInputLayout.setHelperText(getString(StringResourceIds.numberNotEligibleError));
                setConfirmEnabled(false);
                return;
            }

            phoneInputLayout.setHelperText(null);
            if (canUse) {
                phoneInputLayout.announceForAccessibility(this.getString(StringResourceIds.numberAcceptedAnnouncement));
                // Even with an accepted number, continue waits on the consent box.
                setConfirmEnabled(consentCheckBox.isChecked());
            } else {
                setConfirmEnabled(false);
            }
        } else {
            // Number is not formed correctly so far
            phoneInputLayout.setHelperText(null);
            setConfirmEnabled(false);
        }
    }

    public static void start(Context context) {
        context.startActivity(createIntent(context));
    }

    private static Intent createIntent(Context context) {
        Intent intent = new Intent(context, AliasEnterLandlineActivity.class);
        // NEW_TASK lets start be called from a context that is not an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        return intent;
    }

    /**
     * Start activity with phone number
     */
    public static void startWithPhone(Context context, String phoneNumber) {
        Intent intent = createIntent(context);
        intent.putExtra("phone", phoneNumber);
        context.startActivity(intent);
    }

    /**
     * Start activity with the theme flag set
     */
    public static void startWithTheme(Context context) {
        Intent intent = createIntent(context);
        intent.putExtra("theme", true);
        context.startActivity(intent);
    }

    // Fixed lines and VoIP numbers are accepted; mobile numbers only when the retry info marks them as suppressed
    private boolean canUseNumber(ContactId contactId) {
        // A null retry info counts as not suppressed, so mobile numbers are then refused. Types
        // other than the three listed, e.g. UNKNOWN, return false.
        PhoneNumberUtil.PhoneNumberType numberType = contactId.getNumberType();
        boolean isMobile = (numberType == PhoneNumberUtil.PhoneNumberType.MOBILE);

        AliasCallInfo retryInfo = AliasManager.getRetryInfo(this);
        boolean mobileSuppressed = isMobile && ((retryInfo != null) && retryInfo.isSuppressed());

        switch (numberType) {
            case MOBILE:
                return mobileSuppressed;
            case FIXED_LINE:
            case VOIP:
                return true;
            default:
                return false;
        }
    }
}
