/*
 * Singleton store, in its own preferences file, for two flags: whether the user allows phone
 * numbers to be sent, and whether the consent dialog was already confirmed. shouldShowDialog
 * combines these flags with default-dialer and terms-acceptance checks. showPermissionDialog
 * builds a dialog that cannot be cancelled: its check box writes the permission flag directly, and
 * its positive button records that the dialog was shown and schedules the contact checker job.
 * trackPermissionResult then reports the stored choice to analytics.
 */
package com.orange.phone.settings;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;

import com.orange.labs.dialler.R;
import com.orange.phone.VersionMigration;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.contact.ContactCheckerJob;
import com.orange.phone.dialog.Dialog2;
import com.orange.phone.dialog.DialogBuilder;
import com.orange.phone.termsandconditions.TermsAndConditionsManager;
import com.orange.phone.util.AppHelper;

public class SendPhoneNumberPermissionManager extends PreferenceStore {
    /**
     * Created by the first getInstance call with the context passed at that time, and reused
     * afterwards.
     */
    private static SendPhoneNumberPermissionManager instance = null;
    private static final String HAS_PERMISSION_TO_SEND_PHONE_NUMBERS = "HAS_PERMISSION_TO_SEND_PHONE_NUMBERS";
    private static final String HAS_BEEN_DIALOG_ALREADY_DISPLAYED = "HasBeenDialogAlreadyDisplayed";

    private SendPhoneNumberPermissionManager(Context c) {
        super(c);
    }

    private boolean isDialogAlreadyDisplayed() {
        return readBoolean(HAS_BEEN_DIALOG_ALREADY_DISPLAYED, false);
    }

    /**
     * Not synchronized: two threads calling this before the first assignment could each create an
     * instance.
     */
    public static SendPhoneNumberPermissionManager getInstance(Context c) {
        if (instance == null) {
            instance = new SendPhoneNumberPermissionManager(c);
        }
        return instance;
    }

    public boolean hasPermission() {
        return readBoolean(HAS_PERMISSION_TO_SEND_PHONE_NUMBERS, false);
    }

    /**
     * Tells whether the user ever made a choice, as opposed to hasPermission, which returns false
     * both for a refusal and for no choice at all.
     */
    public boolean hasPermissionStored() {
        return mPreferences.contains(HAS_PERMISSION_TO_SEND_PHONE_NUMBERS);
    }

    public static void trackPermissionResult(Context context) {
        Bundle analytics = new Bundle();
        // Every event carries the embedded flag; the event sent depends on the permission value
        // stored at the time of the call.
        VersionMigration.addEmbeddedFlag(context, analytics);
        if (SendPhoneNumberPermissionManager.getInstance(context).hasPermission()) {
            Analytics.getInstance().trackEvent(context, CoreTag.Event.CLICK_CONTINUE_ANTISPAM_BANNER_CORRESPONDENT_PHONE_NUMBER_PERMISSSION, analytics);
        } else {
            Analytics.getInstance().trackEvent(context, CoreTag.Event.CLICK_REFUSED_ANTISPAM_BANNER_CORRESPONDENT_PHONE_NUMBER_PERMISSSION, analytics);
        }
    }

    public void setPermission(boolean hasPermission) {
        writeBoolean(HAS_PERMISSION_TO_SEND_PHONE_NUMBERS, hasPermission);
    }

    public boolean shouldShowDialog(Context context) {
        // The dialog is offered only when it has not been confirmed before, no permission is
        // stored yet, this app is the default dialer, and the current terms version is accepted.
        return !isDialogAlreadyDisplayed() && !hasPermission() && !AppHelper.isNotDefaultDialer(context) && TermsAndConditionsManager.getInstance().hasAcceptedCurrentVersion();
    }

    public Dialog2 showPermissionDialog(Context context, boolean showAnalytics, DialogInterface.OnDismissListener dismissListener) {
        DialogBuilder dialogBuilder = new DialogBuilder(context);
        dialogBuilder.setTitle(R.string.send_caller_popup_title);
        dialogBuilder.setMessage(R.string.send_caller_popup_main_text);
        // Because the dialog cannot be cancelled, the user has to leave it through its button.
        dialogBuilder.setCancelable(false);
        // The check box writes its state directly into this store's preferences
        dialogBuilder.setCheckBox(context.getString(R.string.send_caller_popup_check_box_text),
                getPrefsName(),
                HAS_PERMISSION_TO_SEND_PHONE_NUMBERS, showAnalytics);
        // Only the positive button marks the dialog as displayed, so a dismissal by any other path
        // lets shouldShowDialog offer it again.
        dialogBuilder.setPositiveButton(R.string.send_caller_popup_positive_button, () -> {
            setDialogDisplayed(true);
            ContactCheckerJob.scheduleDelayed(context);
        });
        Dialog2 dialog = dialogBuilder.build();
        dialog.setOnDismissListener(dismissListener);
        dialog.show();
        return dialog;
    }

    /**
     * Returns null when the dialog is not needed, so callers must check the result before using
     * it.
     */
    public Dialog2 showPermissionDialogIfNeeded(Context context, boolean showAnalytics, DialogInterface.OnDismissListener dismissListener) {
        if (shouldShowDialog(context)) {
            return showPermissionDialog(context, showAnalytics, dismissListener);
        }
        return null;
    }

    public void setDialogDisplayed(boolean isDisplayed) {
        writeBoolean(HAS_BEEN_DIALOG_ALREADY_DISPLAYED, isDisplayed);
    }

    @Override
    protected String getPrefsName() {
        // The file name that readPreferences opens, and that the dialog's check box writes into.
        return "SendCorrespondentNumberManager";
    }

}
