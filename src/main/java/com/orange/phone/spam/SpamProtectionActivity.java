/*
 * Shows the spam-protection status screen and offers the one action that moves the user toward
 * protection. onResume, and each listener after it changes a setting, call refreshState.
 * refreshState reads the mode and deactivation reason from SpamProtectionSettings and sets the
 * snackbars, checklist icons, spammer metric and action button to match. The send-number
 * permission dialog is driven by two flags: popupRequested, set when the user leaves to pick the
 * default phone app without that permission, and showSendNumberPopup, set on a configuration
 * change or restored from saved state.
 */
package com.orange.phone.spam;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.contacts.common.format.TextHighlighter;
import com.orange.incallui.overlaymode.OverlayModeManager;
import com.orange.labs.dialler.R;
import com.orange.phone.BannerHelper;
import com.orange.phone.ODActivity;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.analytics.Tag;
import com.orange.phone.business.alias.AliasManager;
import com.orange.phone.blocking.BlockingDialogs;
import com.orange.phone.contact.ContactCheckerJob;
import com.orange.phone.dialog.Dialog2;
import com.orange.phone.settings.CallBlockingSettingsActivity;
import com.orange.phone.settings.SendPhoneNumberPermissionManager;
import com.orange.phone.settings.multiservice.MultiServiceConfig;
import com.orange.phone.spamquality.SpamQualityPrefs;
import com.orange.phone.termsandconditions.TermsAndConditionsActivity;
import com.orange.phone.termsandconditions.TermsAndConditionsManager;
import com.orange.phone.util.AppHelper;
import com.orange.phone.util.SimOperatorUtils;
import com.orange.phone.util.DeviceUtil;
import com.orange.phone.util.PermissionUtils;
import com.orange.phone.widget.LinkifiedTextView;

import java.text.DecimalFormat;
import java.util.Locale;

public class SpamProtectionActivity extends ODActivity {

    private static final String TAG = SpamProtectionActivity.class.getSimpleName();
    /**
     * Bundle keys for the popup flags, written in onSaveInstanceState and read back in onCreate.
     */
    private static final String SHOW_POPUP = "show_send_correspondent_number_popup";
    private static final String POPUP_CHECKED = "send_correspondent_number_popup_checked";
    /**
     * popupRequested makes refreshState offer the permission dialog only if needed;
     * showSendNumberPopup makes it open the dialog unconditionally.
     */
    private boolean showSendNumberPopup, popupRequested;
    /**
     * Last known state of the dialog's remember checkbox, passed to both dialog calls; it stays
     * true when nothing was saved.
     */
    private boolean sendNumberPopupChecked = true;
    /**
     * Holds the dialog last returned by AliasManager or SendPhoneNumberPermissionManager, so its
     * showing state and checkbox can be queried later.
     */
    private Dialog2 popupDialog;
    /**
     * Runs on any dismissal of the permission dialog. It clears both flags so the next refresh
     * does not reopen the dialog, records the permission result, then redraws, since the mode may
     * have changed.
     */
    private final DialogInterface.OnDismissListener popupDismissListener = dialogInterface -> {
        popupRequested = false;
        showSendNumberPopup = false;
        SendPhoneNumberPermissionManager.trackPermissionResult(this);
        refreshState();
    };
    /**
     * Bound only in ACTIVATED_ONLINE mode, where the button is visible only if
     * BlockingDialogs.shouldPromptBlock allows it.
     */
    private final View.OnClickListener callBlockingClickListener = view -> startActivity(new Intent(this, CallBlockingSettingsActivity.class));
    /**
     * Bound to the action button in ACTIVATED_ONLINE mode; it opens the simulated spam call
     * screen.
     */
    private final View.OnClickListener fakeCallClickListener = view -> {
        Analytics.getInstance().trackEvent(this, CoreTag.Event.SPAM_PROTECTION_SHOW_FAKE_CALL);
        startActivity(new Intent(this, SpamFakeCallActivity.class));
    };
    /**
     * popupRequested is computed before leaving for the default-app request. When the screen
     * refreshes on return and lands in CANNOT_SEND_NUMBERS, the permission dialog is then offered.
     * If the permission is already held, nothing is asked.
     */
    private final View.OnClickListener defaultAppClickListener = view -> {
        Analytics.getInstance().trackEvent(this, CoreTag.Event.SPAM_PROTECTION_DEFAULT_APP_CLICK);
        popupRequested = !SendPhoneNumberPermissionManager.getInstance(this).hasPermission();
        BannerHelper.requestDefaultPhoneApp(this);
    };
    private final View.OnClickListener overlayClickListener = view -> {
        Analytics.getInstance().trackEvent(this, CoreTag.Event.SPAM_PROTECTION_ACTIVATE_OVERLAY_CLICK);

        // A non-null dialog from AliasManager takes priority: it is shown, and the overlay
        // permission is not requested.
        popupDialog = AliasManager.getInstance().createUnavailableDialog(this);
        if (popupDialog != null) {
            popupDialog.show();
        } else if (AppHelper.requestOverlayPermission(this)) {
            refreshState();
        }
    };

    /**
     * Enables the available services before recording that the terms were accepted, then redraws
     * against the new mode.
     */
    private final View.OnClickListener termsAcceptListener = view -> {
        MultiServiceConfig.getInstance().enableAvailable(this);
        TermsAndConditionsManager.getInstance().acceptTerms(this);
        Analytics.getInstance().trackEvent(getApplicationContext(), CoreTag.Event.SPAM_PROTECTION_ACCEPT_TERMS);
        refreshState();
    };

    /**
     * Used for SERVICES_DISABLED_BY_USER: it reactivates the services, tracks the event and
     * redraws.
     */
    private final View.OnClickListener reactivateListener = view -> {
        MultiServiceConfig.getInstance().activate(this);
        Analytics.getInstance().trackEvent(getApplicationContext(), CoreTag.Event.SPAM_PROTECTION_REACTIVATE_SERVICES);
        refreshState();
    };

    /**
     * Used for CANNOT_SEND_NUMBERS: it grants the send-number permission directly, without the
     * dialog, schedules a delayed contact check, and redraws.
     */
    private final View.OnClickListener correspondentPermissionListener = view -> {
        Analytics.getInstance().trackEvent(this, CoreTag.Event.SPAM_PROTECTION_ACTIVATE_CORRESPONDENT_NUMBER_PERMISSION_CLICK);
        SendPhoneNumberPermissionManager.getInstance(this).setPermission(true);
        ContactCheckerJob.scheduleDelayed(this);
        refreshState();
    };

    @Override
    protected Tag.Activity getTrackingTag() {
        return CoreTag.Activity.SPAM_PROTECTION;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only request code 10039 is handled. The refresh is deferred through postWithDialerCheck,
        // so it runs only once the permissions are present.
        if (requestCode == 10039) {
            postWithDialerCheck(this, this::refreshState);
        }
    }

    /**
     * Waits 500 ms on a Handler bound to the calling thread's Looper, so it must be called from a
     * thread that has one, such as the main thread. If PermissionUtils then reports the
     * permissions granted, it enables overlay mode on the application context and invokes the
     * callback. If they are missing, the callback never runs.
     */
    public static void postWithDialerCheck(Context context, SpamCallback callback) {
        new Handler().postDelayed(() -> {
            Context appContext = context.getApplicationContext();
            if (PermissionUtils.hasPermissions(appContext)) {
                OverlayModeManager.getInstance(appContext).setEnabled(true);
                callback.onDone();
            }
        }, 500);
    }

    /**
     * Adds the slide-out-bottom exit animation after the default back handling; both snackbars
     * route their clicks here as well.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.slide_out_bottom);
    }

    /**
     * Marking showSendNumberPopup makes the next refresh open the dialog directly, not through
     * showPermissionDialogIfNeeded. It is also the flag that onSaveInstanceState stores.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Reopen the send number popup after the configuration change
        if (popupRequested) showSendNumberPopup = true;
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Builds the layout, wires both snackbars and the terms link, then restores the popup flags.
     * An empty bundle is treated like none, so the defaults remain: no forced popup, and a checked
     * box.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.spam_protection_activity);
        findViewById(R.id.spam_protection_layout).setFitsSystemWindows(true);

        setupSnackbar(R.id.spam_protection_activated_snackbar);
        setupSnackbar(R.id.spam_protection_deactivated_snackbar);

        LinkifiedTextView hyperLinkTextView = findViewById(R.id.spam_protection_link);
        // The link is set with an empty leading text and the terms string as its linked part.
        hyperLinkTextView.setTextAndLinkWithUnderlines("", getString(R.string.slideshow_terms2), R.color.cfont_04);
        hyperLinkTextView.setOnClickListener(view -> {
            Intent intent = new Intent(getApplicationContext(), TermsAndConditionsActivity.class);
            // The terms screen is opened with FromFirstUse set to true.
            intent.putExtra("FromFirstUse", true);
            startActivity(intent);
        });

        if (savedInstanceState != null && !savedInstanceState.isEmpty()) {
            showSendNumberPopup = savedInstanceState.getBoolean(SHOW_POPUP, false);
            sendNumberPopupChecked = savedInstanceState.getBoolean(POPUP_CHECKED, true);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Redraws on every resume, which also covers coming back from the default-app, overlay,
        // terms or call-blocking screens.
        refreshState();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putBoolean(SHOW_POPUP, showSendNumberPopup);
        // The checkbox state is saved only while the dialog is showing; otherwise onCreate falls
        // back to true.
        if (popupDialog != null && popupDialog.isShowing()) outState.putBoolean(POPUP_CHECKED, popupDialog.isRememberChecked());
    }

    /**
     * Both snackbars act as a back button. The arrow view is optional and is rotated only if the
     * layout contains it.
     */
    private void setupSnackbar(Integer viewId) {
        View snackbarView = findViewById(viewId);
        snackbarView.setOnClickListener(view -> onBackPressed());
        ImageView arrow = snackbarView.findViewById(R.id.snackbar_arrow);
        if (arrow != null) arrow.setRotation(180);
    }

    /**
     * Redraws the whole screen from the current mode and deactivation reason, and may open the
     * send-number permission dialog. The order is: snackbars, protection image and text, checklist
     * icons, the reverse-directory line, the spammer metric, then the mode-specific buttons.
     */
    private void refreshState() {
        SpamProtectionSettings spamProtectionManager = SpamProtectionSettings.getInstance(this);
        SpamProtectionManager.MODE mode = spamProtectionManager.getMode(this);
        SpamProtectionManager.DEACTIVATION_REASON deactivationReason = spamProtectionManager.getDeactivationReason(this);

        // Online and offline modes both show the activated snackbar, the offline one with its own
        // text. Any other mode shows the deactivated snackbar.
        boolean isMultiServiceEnabled = SpamProtectionSettings.isOnline(mode);
        boolean isMultiServiceDisabledFromOfflineMode = SpamProtectionSettings.isOffline(mode);

        LinearLayout activatedSnackbar = findViewById(R.id.spam_protection_activated_snackbar);
        LinearLayout deactivatedSnackbar = findViewById(R.id.spam_protection_deactivated_snackbar);
        if (isMultiServiceEnabled) {
            activatedSnackbar.setVisibility(View.VISIBLE);
            deactivatedSnackbar.setVisibility(View.GONE);
        } else if (isMultiServiceDisabledFromOfflineMode) {
            TextView textView = activatedSnackbar.findViewById(R.id.snackbar_text);
            textView.setText(R.string.spam_protection_activated_offline_mode);
            activatedSnackbar.setVisibility(View.VISIBLE);
            deactivatedSnackbar.setVisibility(View.GONE);
        } else {
            activatedSnackbar.setVisibility(View.GONE);
            deactivatedSnackbar.setVisibility(View.VISIBLE);
        }

        boolean isActivated = SpamProtectionSettings.isActivated(mode);
        ((ImageView) findViewById(R.id.spam_protection_img)).setImageResource(isActivated ? R.drawable.img_antispam_yes : R.drawable.img_antispam_no);
        ((TextView) findViewById(R.id.spam_protection_protected_text)).setText(isActivated ? R.string.spam_protection_you_are_protected : R.string.spam_protection_you_are_not_protected);
        // yesDrawable follows whether protection is activated at all, while negative follows
        // online mode only. For example, an activated mode that is not online gives the second
        // line a check and the third and fourth lines the no-check icon.
        Drawable yesDrawable = getDrawable(isActivated ? R.drawable.ic_checklist : R.drawable.ic_checklist_no);
        Drawable negative = getDrawable(isMultiServiceEnabled ? R.drawable.ic_checklist : R.drawable.ic_checklist_no);
        ((TextView) findViewById(R.id.spam_protection_protected_text_2)).setCompoundDrawablesRelativeWithIntrinsicBounds(yesDrawable, null, null, null);
        // The reverse-directory line is hidden when that service is disabled. Otherwise its text
        // is built by inserting a keyword string into a template and highlighting the keyword's
        // span with the Info05 style.
        boolean hideBizzLink = MultiServiceConfig.getInstance().reverseDirectoryService.isDisabled();
        TextView bizzTextView = findViewById(R.id.spam_protection_protected_text_3);
        bizzTextView.setVisibility(hideBizzLink ? View.GONE : View.VISIBLE);
        bizzTextView.setCompoundDrawablesRelativeWithIntrinsicBounds(negative, null, null, null);
        if (!hideBizzLink) {
            final String keywordStr = getString(R.string.spam_protection_bizz_reserved_orange_customer);
            final String mainStr = getString(R.string.spam_protection_bizz_numbers_identification, keywordStr);
            SpannableString spannable = new SpannableString(mainStr);
            int keywordStart = mainStr.indexOf(keywordStr);
            new TextHighlighter(this, R.style.Info05).highlight(spannable, keywordStart, keywordStart + keywordStr.length());
            bizzTextView.setText(spannable);
        }
        ((TextView) findViewById(R.id.spam_protection_protected_text_4)).setCompoundDrawablesRelativeWithIntrinsicBounds(negative, null, null, null);

        TextView protectedNumber = findViewById(R.id.spam_protection_protected_number);
        SpamQualityPrefs prefs = SpamQualityPrefs.getInstance(this);
        int nbUsers = prefs.getNbDistinctReportingUsers();
        int nbSpammers = prefs.getNbDistinctCallingSpammer();
        // The metric is shown when the mode is ACTIVATED_ONLINE or the services were disabled by
        // the user, and neither stored count is -1; the user count is used only for that check.
        boolean isProtected = SpamProtectionManager.MODE.ACTIVATED_ONLINE == mode || SpamProtectionManager.DEACTIVATION_REASON.SERVICES_DISABLED_BY_USER == deactivationReason;
        boolean shouldDisplay = isProtected && nbUsers != -1 && nbSpammers != -1;
        if (shouldDisplay) {
            protectedNumber.setVisibility(View.VISIBLE);
            // Rounds the spammer count up to the next hundred and formats it with the default
            // locale's grouping. For example, 1234 gives 12.34, whose ceiling is 13, so 1300,
            // shown as 1,300 in an English locale; 1200 stays 1200, and 0 stays 0. The formatted
            // string is then located in the message so that only it is highlighted.
            final String roundedStr = DecimalFormat.getInstance(Locale.getDefault()).format((int) (100 * Math.ceil(nbSpammers / 100.0)));
            SpannableString spannable = new SpannableString(getString(R.string.spam_protection_metric, roundedStr));
            String spannableStr = spannable.toString();
            int keywordStart = spannableStr.indexOf(roundedStr);
            new TextHighlighter(this, R.style.Text05).highlight(spannable, keywordStart, keywordStart + roundedStr.length());
            protectedNumber.setText(spannable);
        } else protectedNumber.setVisibility(View.GONE);

        Button callBlockingBtn = findViewById(R.id.spam_protection_call_blocking_button);
        // Starts hidden and is applied after the switch, so every mode except ACTIVATED_ONLINE
        // leaves the call-blocking button hidden.
        int callBlockingBtnVisibility = View.GONE;
        Button buttonAction = findViewById(R.id.spam_protection_action_button);
        TextView actionBtnInfo = findViewById(R.id.spam_protection_action_info);
        LinkifiedTextView hyperLinkTextView = findViewById(R.id.spam_protection_link);
        TextView zeroRatingWarning = findViewById(R.id.spam_protection_zero_rating);
        TextView sendNumberExplanation = findViewById(R.id.spam_protection_send_numbers_explanation);
        TextView offlineText = findViewById(R.id.spam_protection_offline_mode_text);

        // Default button background; only ACTIVATED_ONLINE switches to the masked light ripple,
        // which is applied after the switch.
        int buttonAndInfoBackgroundRes = R.drawable.od_colored_button_ripple;
        switch (mode) {
            case ACTIVATED_ONLINE:
                buttonAction.setVisibility(View.VISIBLE);
                actionBtnInfo.setVisibility(View.GONE);
                hyperLinkTextView.setVisibility(View.GONE);
                zeroRatingWarning.setVisibility(View.GONE);
                sendNumberExplanation.setVisibility(View.GONE);

                if (BlockingDialogs.shouldPromptBlock(this))
                    callBlockingBtnVisibility = View.VISIBLE;

                callBlockingBtn.setVisibility(callBlockingBtnVisibility);
                callBlockingBtn.setOnClickListener(callBlockingClickListener);

                buttonAction.setText(R.string.spam_protection_fake_spam_call);
                buttonAndInfoBackgroundRes = R.drawable.masked_light_ripple;
                buttonAction.setOnClickListener(fakeCallClickListener);
                offlineText.setVisibility(View.GONE);
                break;
            // Hides the action button and shows the offline text. The zero-rating warning appears
            // only when SimOperatorUtils.isMultiServiceOperator is true.
            case ACTIVATED_OFFLINE:
                buttonAction.setVisibility(View.GONE);
                hyperLinkTextView.setVisibility(View.GONE);
                actionBtnInfo.setVisibility(View.GONE);
                zeroRatingWarning.setVisibility(SimOperatorUtils.isMultiServiceOperator(this) ? View.VISIBLE : View.GONE);
                zeroRatingWarning.setText(R.string.spam_protection_deactivated_zero_rated);
                offlineText.setVisibility(View.VISIBLE);
                break;
            // There is no break at the end of this case: after setting its warning and hint,
            // DEACTIVATED_OFFLINE continues into the deactivation-reason switch below, whose cases
            // may then override these visibilities.
            case DEACTIVATED_OFFLINE:
                buttonAction.setVisibility(View.GONE);
                hyperLinkTextView.setVisibility(View.GONE);
                actionBtnInfo.setVisibility(View.GONE);
                zeroRatingWarning.setVisibility(SimOperatorUtils.isMultiServiceOperator(this) ? View.VISIBLE : View.GONE);
                zeroRatingWarning.setText(R.string.spam_protection_deactivated_zero_rated);

                // The internet-activation hint is shown only when DeviceUtil reports mobile data
                // enabled.
                sendNumberExplanation.setVisibility(DeviceUtil.isMobileDataEnabled(this) ? View.VISIBLE : View.GONE);
                sendNumberExplanation.setText(R.string.spam_protection_activate_internet);
            case DEACTIVATED_BY_USER:
                // The null check is required, since a switch on a null enum throws
                // NullPointerException.
                if (deactivationReason == null) break;
                switch (deactivationReason) {
                    // Offers the default-phone-app request, with explanatory text built around the
                    // app's alternative name string.
                    case NOT_DEFAULT_DIALLER:
                        buttonAction.setVisibility(View.VISIBLE);
                        actionBtnInfo.setVisibility(View.VISIBLE);
                        hyperLinkTextView.setVisibility(View.GONE);
                        zeroRatingWarning.setVisibility(View.GONE);
                        sendNumberExplanation.setVisibility(View.GONE);
                        offlineText.setVisibility(View.GONE);

                        buttonAction.setText(R.string.spam_protection_deactivated_default_app_btn);
                        buttonAction.setOnClickListener(defaultAppClickListener);
                        actionBtnInfo.setText(getString(R.string.spam_protection_deactivated_default_app, getString(R.string.app_alternative_name)));
                        break;
                    // Offers the overlay activation, handled by overlayClickListener.
                    case OVERLAY_NOT_ACTIVATED:
                        buttonAction.setVisibility(View.VISIBLE);
                        actionBtnInfo.setVisibility(View.VISIBLE);
                        hyperLinkTextView.setVisibility(View.GONE);
                        zeroRatingWarning.setVisibility(View.GONE);
                        sendNumberExplanation.setVisibility(View.GONE);
                        offlineText.setVisibility(View.GONE);

                        buttonAction.setText(R.string.spam_protection_activate_overlay);
                        buttonAction.setOnClickListener(overlayClickListener);
                        actionBtnInfo.setText(R.string.spam_protection_activate_overlay_explanation);
                        break;
                    // The only case that shows the terms link. The zero-rating warning's final
                    // visibility follows isMultiServiceOperator, because the second setVisibility
                    // call decides.
                    case TERMS_AND_CONDITIONS_NOT_ACCEPTED:
                        buttonAction.setVisibility(View.VISIBLE);
                        actionBtnInfo.setVisibility(View.VISIBLE);
                        hyperLinkTextView.setVisibility(View.VISIBLE);
                        zeroRatingWarning.setVisibility(View.GONE);
                        sendNumberExplanation.setVisibility(View.GONE);
                        offlineText.setVisibility(View.GONE);
                        zeroRatingWarning.setVisibility(SimOperatorUtils.isMultiServiceOperator(this) ? View.VISIBLE : View.GONE);
                        zeroRatingWarning.setText(R.string.spam_protection_deactivated_zero_rated);

                        buttonAction.setText(R.string.slideshow_activate_btn);
                        buttonAction.setOnClickListener(termsAcceptListener);
                        actionBtnInfo.setText(R.string.slideshow_terms);
                        break;
                    // Offers reactivation of the services, with the zero-rating warning shown
                    // according to isMultiServiceOperator.
                    case SERVICES_DISABLED_BY_USER:
                        buttonAction.setVisibility(View.VISIBLE);
                        actionBtnInfo.setVisibility(View.GONE);
                        hyperLinkTextView.setVisibility(View.GONE);
                        zeroRatingWarning.setVisibility(View.GONE);
                        sendNumberExplanation.setVisibility(View.GONE);
                        offlineText.setVisibility(View.GONE);

                        buttonAction.setText(R.string.slideshow_activate_btn);
                        zeroRatingWarning.setVisibility(SimOperatorUtils.isMultiServiceOperator(this) ? View.VISIBLE : View.GONE);
                        zeroRatingWarning.setText(R.string.spam_protection_deactivated_zero_rated);
                        buttonAction.setOnClickListener(reactivateListener);
                        break;
                    // Changes no views.
                    case DATA_DISABLED_BY_USER:
                        break;
                    // Shows the send-number explanation and binds the action to granting the
                    // permission directly. The dialog opens unconditionally when
                    // showSendNumberPopup is set. Otherwise, when popupRequested is set and no
                    // dialog is already showing, showPermissionDialogIfNeeded decides. The
                    // returned dialog is kept so its checkbox can be saved.
                    case CANNOT_SEND_NUMBERS:
                        buttonAction.setVisibility(View.VISIBLE);
                        buttonAction.setText(R.string.spam_protection_detect_spam_calls);
                        actionBtnInfo.setVisibility(View.GONE);
                        hyperLinkTextView.setVisibility(View.GONE);
                        zeroRatingWarning.setVisibility(View.GONE);
                        sendNumberExplanation.setVisibility(View.VISIBLE);
                        offlineText.setVisibility(View.GONE);

                        buttonAction.setText(R.string.slideshow_activate_btn);
                        buttonAction.setOnClickListener(correspondentPermissionListener);
                        if (showSendNumberPopup) {
                            popupDialog = SendPhoneNumberPermissionManager.getInstance(this).showPermissionDialog(this, sendNumberPopupChecked, popupDismissListener);
                        } else if (popupRequested && (popupDialog == null || !popupDialog.isShowing())) {
                            popupDialog = SendPhoneNumberPermissionManager.getInstance(this).showPermissionDialogIfNeeded(this, sendNumberPopupChecked, popupDismissListener);
                        }
                        break;
                }
        }

        // Applied after the switch, so every path, including a null reason, gets a background and
        // a call-blocking visibility.
        buttonAction.setBackgroundResource(buttonAndInfoBackgroundRes);
        callBlockingBtn.setVisibility(callBlockingBtnVisibility);
    }
}
