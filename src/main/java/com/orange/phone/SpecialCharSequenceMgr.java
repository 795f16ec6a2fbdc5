/*
 * Matches dialpad input, stripped of separators, against three kinds of special sequence in turn
 * and runs the first that matches. The device id code shows a dialog, PIN codes go to
 * TelecomHelper, and an "N#" index starts an asynchronous SIM phonebook query whose cookie carries
 * the target field and a progress dialog. When there are several call-capable accounts and the
 * context is an Activity, a picker chooses the account first and a callback resumes the work. A
 * single static adnQueryHandler tracks the running query, so cleanup or a newer query can cancel
 * it.
 */
package com.orange.phone;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DialogFragment;
import android.app.ProgressDialog;
import android.content.Context;
import android.net.Uri;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.EditText;

import com.orange.labs.dialler.R;
import com.orange.phone.account.SelectAccountDialogFragment;
import com.orange.phone.calllog.CallLogUtils;
import com.orange.phone.util.TelecomHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * Runs the special sequences typed on the dialpad, before any call: the device id code, the SIM
 * phonebook entries ("N#", the N-th entry of the SIM's contacts is put in the field) and the PIN
 * MMI codes that the telephony stack runs itself. With several call accounts the user first picks
 * the SIM.
 */
public class SpecialCharSequenceMgr {

    private static final String DEVICE_ID_CODE = "*#06#";

    /**
     * Token of the SIM phonebook query; NumberLookupQueryHandler cancels it under this value.
     */
    private static final int ADN_QUERY_TOKEN = -1;

    /**
     * Columns read from each SIM phonebook row.
     */
    private static final String[] ADN_PROJECTION = {"name", "number"};

    /**
     * SIM phonebook queried when no account is known or no TelecomManager is available.
     */
    private static final Uri DEFAULT_ADN_URI = Uri.parse("content://icc/adn");

    /**
     * The SIM phonebook look-up in progress, if any; it clears itself once its result is in.
     */
    static NumberLookupQueryHandler adnQueryHandler;

    /**
     * Static helpers only; never instantiated.
     */
    private SpecialCharSequenceMgr() {
    }

    /**
     * Returns true when the input was one of the special sequences and has been run; the caller
     * then clears the field.
     */
    public static boolean handleCode(Context context, String input, EditText textField) {
        // Example: "*#06#" matches the device id code, while "12#" is passed over by the first two
        // handlers and read as SIM entry 12.
        String dialString = PhoneNumberUtils.stripSeparators(input);
        // The first handler that returns true ends the chain, so later handlers never see that
        // input.
        return handleDeviceIdDisplay(context, dialString)
                || handlePinEntry(context, dialString)
                || handleAdnEntry(context, dialString, textField);
    }

    /**
     * Cancels a SIM phonebook look-up still running, so that its result no longer reaches a
     * screen that has gone.
     */
    public static void cleanup() {
        if (adnQueryHandler != null) {
            adnQueryHandler.cancelLookup();
            adnQueryHandler = null;
        }
    }

    private static boolean handleDeviceIdDisplay(Context context, String input) {
        // Only the exact code, after separator stripping, matches.
        if (!DEVICE_ID_CODE.equals(input)) {
            return false;
        }
        TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        if (telephonyManager == null) {
            // With no telephony service the code is not handled and falls through to the next
            // handlers.
            return false;
        }
        List<String> deviceIds = new ArrayList<>();
        // The phone type decides both which id is read (MEID or IMEI) and the dialog title.
        boolean cdma = telephonyManager.getPhoneType() == TelephonyManager.PHONE_TYPE_CDMA;
        try {
            // One id per slot; slots with an empty id are skipped.
            for (int slot = 0; slot < telephonyManager.getPhoneCount(); slot++) {
                String id = cdma ? telephonyManager.getMeid(slot) : telephonyManager.getImei(slot);
                if (!TextUtils.isEmpty(id)) {
                    deviceIds.add(id);
                }
            }
        } catch (SecurityException e) {
            // The ids are readable only with the privileged phone state permission.
        }
        // Ids read before an exception are kept; with none at all, the dialog still shows a single
        // "unavailable" line and the code counts as handled.
        if (deviceIds.isEmpty()) {
            deviceIds.add(context.getString(R.string.specialCodes_deviceId_unavailable));
        }
        // Not cancelable: only the OK button closes it.
        new AlertDialog.Builder(context)
                .setTitle(cdma ? R.string.specialCodes_meid_title : R.string.specialCodes_imei_title)
                .setMessage(TextUtils.join("\n", deviceIds))
                .setPositiveButton(android.R.string.ok, null)
                .setCancelable(false)
                .show();
        return true;
    }

    /**
     * PIN and PUK changes ("**04*...#", "**042*...#", "**05*...#", "**052*...#") are MMI codes
     * that only the telephony stack runs.
     */
    private static boolean handlePinEntry(Context context, String input) {
        // Example: "**042*...#" starts with "**04" and ends with "#", so it matches; the same text
        // without the closing "#" does not.
        if (!(input.startsWith("**04") || input.startsWith("**05")) || !input.endsWith("#")) {
            return false;
        }
        List<PhoneAccountHandle> accounts = getAccounts(context);
        // The picker needs an Activity; with any other context the first account is used, even
        // when there are several.
        if (accounts.size() > 1 && context instanceof Activity) {
            showAccountPicker((Activity) context, accounts,
                    new HandleMmiAccountSelectedCallback(context, input));
            // Reported as handled at once; the code runs later, when an account is picked, or
            // never if the picking is cancelled.
            return true;
        }
        // With no account, a null handle is passed; the result from TelecomHelper becomes the
        // result of handleCode.
        return TelecomHelper.handleMmi2(context, input, accounts.isEmpty() ? null : accounts.get(0));
    }

    /**
     * "N#" with N from 1 to 999 reads the N-th entry of the SIM phonebook into the field.
     */
    private static boolean handleAdnEntry(Context context, String input, EditText textField) {
        int length = input.length();
        // A length of 2 to 4 with the final "#" leaves one to three characters before it, hence
        // the 1 to 999 range.
        if (length < 2 || length > 4 || !input.endsWith("#")) {
            return false;
        }
        int index;
        try {
            // Non-numeric text such as "*#" fails to parse and is not an ADN code.
            index = Integer.parseInt(input.substring(0, length - 1));
        } catch (NumberFormatException e) {
            return false;
        }
        // Zero and negative indexes, such as "0#" or "-1#", are rejected.
        if (index <= 0) {
            return false;
        }
        NumberLookupQueryHandler queryHandler = new NumberLookupQueryHandler(context.getContentResolver());
        // The cookie holds a zero-based position: "12#" asks for row 11.
        NumberQueryCookie cookie = new NumberQueryCookie(index - 1, queryHandler, ADN_QUERY_TOKEN);
        cookie.setEditText(textField);
        ProgressDialog progressDialog = new ProgressDialog(context);
        progressDialog.setTitle(R.string.specialCodes_simContacts_title);
        progressDialog.setMessage(context.getText(R.string.specialCodes_simContacts_loading));
        progressDialog.setIndeterminate(true);
        progressDialog.setCancelable(true);
        // Cancelling the progress dialog is reported to the cookie.
        progressDialog.setOnCancelListener(cookie);
        // The dialog is shown only when the query starts, in startAdnQuery, so it never appears
        // while the account picker is up.
        cookie.progressDialog = progressDialog;

        TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        List<PhoneAccountHandle> accounts = getAccounts(context);
        if (accounts.size() > 1 && context instanceof Activity) {
            showAccountPicker((Activity) context, accounts,
                    new HandleAdnEntryAccountSelectedCallback(telecomManager, queryHandler, cookie));
        } else {
            // Without accounts or a TelecomManager the default SIM phonebook is queried; otherwise
            // the first account's phonebook is.
            Uri uri = accounts.isEmpty() || telecomManager == null ? DEFAULT_ADN_URI
                    : telecomManager.getAdnUriForPhoneAccount(accounts.get(0));
            startAdnQuery(queryHandler, cookie, uri);
        }
        // Handled even while the account picker is open; if the picking is cancelled, the caller
        // has cleared the field and nothing is read.
        return true;
    }

    private static void startAdnQuery(NumberLookupQueryHandler queryHandler, NumberQueryCookie cookie, Uri uri) {
        // A newer look-up replaces the one still running.
        cleanup();
        // Recorded before the query starts, so cleanup can cancel it at any point.
        adnQueryHandler = queryHandler;
        cookie.progressDialog.show();
        // The same token lets the handler cancel this query later.
        queryHandler.startQuery(ADN_QUERY_TOKEN, cookie, uri, ADN_PROJECTION, null, null, null);
    }

    private static List<PhoneAccountHandle> getAccounts(Context context) {
        // A SecurityException yields an empty list, which sends the callers down their no-account
        // path.
        try {
            return CallLogUtils.getCallCapableAccounts(context);
        } catch (SecurityException e) {
            return new ArrayList<>();
        }
    }

    private static void showAccountPicker(Activity activity, List<PhoneAccountHandle> accounts,
            SelectAccountDialogFragment.SelectAccountListener listener) {
        DialogFragment picker = SelectAccountDialogFragment.newInstance(
                R.string.generic_selectPhone_popup_title, accounts, listener);
        // The picker is not shown on a finishing or destroyed activity; the sequence still counts
        // as handled.
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            picker.show(activity.getFragmentManager(), "SelectAccountTag");
        }
    }

    /**
     * Handles the ADN request after the account is selected.
     */
    public static class HandleAdnEntryAccountSelectedCallback extends
            SelectAccountDialogFragment.SelectAccountListenerImpl {
        /**
         * Callback from the account picker for an ADN lookup. It resolves the ADN URI of the chosen
         * account and starts the query with the same handler and cookie.
         */
        private final NumberQueryCookie dialogHolder;
        private final NumberLookupQueryHandler queryHandler;
        private final TelecomManager telecomManager;

        public HandleAdnEntryAccountSelectedCallback(
                TelecomManager telecomManager, NumberLookupQueryHandler queryHandler,
            NumberQueryCookie dialogHolder) {
            this.telecomManager = telecomManager;
            this.queryHandler = queryHandler;
            this.dialogHolder = dialogHolder;
        }

        @Override
        public void onAccountSelected(PhoneAccountHandle selectedAccountHandle) {
            // The chosen account's phonebook URI replaces the default one.
            Uri uri = telecomManager.getAdnUriForPhoneAccount(selectedAccountHandle);
            // Goes through startAdnQuery, so the progress dialog appears and any older look-up is
            // cancelled.
            SpecialCharSequenceMgr.startAdnQuery(queryHandler, dialogHolder, uri);
        }

        /**
         * The lookup simply never starts; nothing else needs to be undone here.
         */
        @Override
        public void onAccountSelectionCancelled() {
            // Do nothing.
        }
    }

    /**
     * Handles MMI codes after the account is selected.
     */
    public static class HandleMmiAccountSelectedCallback extends
            SelectAccountDialogFragment.SelectAccountListenerImpl {
        /**
         * Callback from the account picker for an MMI code.
         */
        private final Context context;
        private final String mmiCode;

        public HandleMmiAccountSelectedCallback(Context context,
                String mmiCode) {
            // The application context is kept so that this callback holds no reference to a
            // short-lived Activity.
            this.context = context.getApplicationContext();
            this.mmiCode = mmiCode;
        }

        @Override
        public void onAccountSelected(PhoneAccountHandle selectedAccountHandle) {
            // Runs the MMI code on the chosen account.
            TelecomHelper.handleMmi2(context, mmiCode, selectedAccountHandle);
        }

        @Override
        public void onAccountSelectionCancelled() {
            // Do nothing.
        }
    }
}
