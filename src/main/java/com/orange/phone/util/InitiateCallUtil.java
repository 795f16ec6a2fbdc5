/*
 * Places outgoing calls and chooses the phone account for them, turning a dialed number into a
 * telecom call intent. Call requests go through placeCallInternal or placeCallWithHandle, then
 * placeCallAfterRoamingCheck, which may offer alternative numbers, and then placeCallOnAccount,
 * which builds the intent with createCallIntent. placeCallOnAccount either sends the intent at
 * once or starts a NumberLookupTask and a timeout; both feed onLookupComplete, which sends the
 * intent or opens a premium-number screen. The static lookup flags and premiumInfo are shared
 * state for that step, and placeCallOnAccount clears them before each lookup starts. The
 * selectAccount variants share selectAccountInternal, which reads the call-capable accounts,
 * filters them and then answers the listener directly or through a picker dialog.
 */
package com.orange.phone.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.DialogFragment;
import android.widget.Toast;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.telecom.PhoneAccountHandle;
import android.telecom.TelecomManager;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.orange.incallui.CallManager;
import com.orange.labs.dialler.R;
import com.orange.phone.DialtactsActivity;
import com.orange.phone.account.SelectAccountDialogFragment;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.business.alias.AliasManager;
import com.orange.phone.business.alias.handle.AliasPhoneAccount;
import com.orange.phone.calllog.CallLogUtils;
import com.orange.phone.dialog.ConfirmListener;
import com.orange.phone.dialog.Dialog2;
import com.orange.phone.dialog.DialogBuilder;
import com.orange.phone.dialog.IconTextItem;
import com.orange.phone.dialog.IndexClickListener;
import com.orange.phone.emergency.EmergencyNumbers;
import com.orange.phone.premiumnumber.PremiumNumberInfo;
import com.orange.phone.premiumnumber.PremiumNumberInfoActivity;
import com.orange.phone.premiumnumber.PremiumNumberUtils;
import com.orange.phone.premiumnumber.SVAInfoActivity;
import com.orange.phone.settings.CallBlockingSettingsActivity;
import com.orange.phone.settings.DefaultAppProblemManager;
import com.orange.phone.settings.DialerTimers;
import com.orange.phone.settings.SendPhoneNumberPermissionManager;
import com.orange.phone.settings.UserSettingsManager;
import com.orange.phone.settings.multiservice.AnonymousConfig;
import com.orange.phone.settings.multiservice.MultiServiceConfig;
import com.orange.phone.sphere.SphereManager;
import com.orange.phone.sphere.analytics.SphereBundles;
import com.orange.phone.reversedirectory.ReverseDirectoryUtils;
import com.orange.phone.spam.SpamResources;

import java.util.ArrayList;
import java.util.List;

/**
 * Centralizes all call initiation: account selection (with the optional Sphere
 * picker), roaming alternatives and premium-number lookups.
 */
public class InitiateCallUtil {
    /**
     * Selects the account for an outgoing call. If no account is found, a
     * message is shown and the callback receives null.
     */
    public static void selectAccount(Activity activity, Uri uri, AccountSelectListener listener) {
        // With both flags false, getCallCapableAccounts always drops alias handles, and a picker
        // is shown whenever more than one account remains.
        selectAccountInternal(activity, uri, listener, false, false);
    }

    /**
     * Same behavior as
     * {@link #placeCallFromDialer(Context, String, boolean, List, CallCallback)}
     * without callback and not anonymous.
     */
    public static void placeCallWithAccounts(Context context, String number,
            List<PhoneAccountHandle> allAccounts) {
        // The roaming check stays on here, so the alternative-number dialog can still appear.
        placeCallFromDialer(context, number, false, allAccounts, null);
    }

    /**
     * Places an outgoing call without the roaming check.
     */
    public static void placeCallWithoutRoamingCheck(Context context, String number, boolean anonymous,
            List<PhoneAccountHandle> allAccounts, CallCallback callback) {
        // Only the alternative-number dialog is skipped; call.roamingCheck still decides in
        // placeCallOnAccount whether the number lookups run.
        placeCallInternal(context, number, anonymous, false, allAccounts, callback);
    }

    /**
     * Selects the account for an outgoing call. When Spheres are not active
     * and several accounts remain, the callback receives null.
     *
     * @see #selectAccount(Activity, Uri, AccountSelectListener)
     */
    public static void selectAccountForCall(Activity activity, Uri uri, AccountSelectListener listener) {
        // Alias handles are kept for ordinary numbers (see filterAccountsFor), and with a single
        // Sphere the listener gets null instead of a picker.
        selectAccountInternal(activity, uri, listener, true, true);
    }

    /**
     * Initiates an outgoing call with the "default" account. Displays the
     * account selection dialog if necessary. A system call intent is used.
     */
    public static void callWithDefaultAccount(Context context, CallCallback callback) {
        // Under a monkey test the method returns without sending anything or notifying the
        // callback.
        if (ActivityManager.isUserAMonkey()) {
            return;
        }
        DefaultAppProblemManager.getInstance(context).recordCallMadeFromApp();
        List<PhoneAccountHandle> phoneAccounts = CallLogUtils.getCallCapableAccounts(context);
        int accountCount = phoneAccounts.size();
        // With no account the intent carries no handle; with exactly one it uses that handle, so
        // the dialog is only needed from two accounts up.
        if (accountCount <= 1) {
            // 0 or 1: no need to display a dialog
            PhoneAccountHandle accountHandle = null;
            if (accountCount == 1) {
                accountHandle = phoneAccounts.get(0);
            }
            Intent intent = StringUtils.getCallIntent(accountHandle);
            sendCallIntent(context, intent);
            if (callback != null) {
                callback.onCallPlaced();
            }
        } else {
            // Picking an account here builds a voicemail intent for that account rather than a
            // call to a number.
            DialogFragment dialogFragment = SelectAccountDialogFragment.newInstance(R.string.generic_selectPhone_popup_title,
                    phoneAccounts, new SelectAccountDialogFragment.SelectAccountListenerImpl() {
                    @Override
                    public void onAccountSelected(PhoneAccountHandle selectedAccountHandle) {
                        // When the chosen account has no voicemail number, no intent is sent and
                        // the callback is not notified; a toast appears only if the Activity is
                        // still alive.
                        if (!ContactPhoneUtils.hasVoicemailNumber(context,
                                selectedAccountHandle)) {
                            if (context instanceof Activity
                                    && !((Activity) context).isFinishing()
                                    && !((Activity) context).isDestroyed()) {
                                Toast.makeText(context, context.getString(R.string.dialpad_voicemail_dialog_content),
                                        Toast.LENGTH_LONG).show();
                            } else {
                                return;
                            }
                        } else {
                            // The callback fires after sendCallIntent whatever that call returns.
                            Intent intent = StringUtils.createVoicemailCallIntent(selectedAccountHandle);
                            InitiateCallUtil.sendCallIntent(context, intent);
                            if (callback != null) {
                                callback.onCallPlaced();
                            }
                        }
                    }

                    // Cancelling the picker sends no intent and leaves the callback unnotified.
                    @Override
                    public void onAccountSelectionCancelled() {
                    }
                    });
            // The dialog is only shown from a live Activity; from any other Context nothing
            // happens and the callback never fires.
            if (context instanceof Activity) {
                Activity activity = (Activity) context;
                if (!activity.isFinishing() && !activity.isDestroyed()) {
                    dialogFragment.show(activity.getFragmentManager(), "SelectAccountTag");
                }
            }
        }
    }

    /**
     * Readiness flag tested by onLookupComplete; placeCallOnAccount sets it to false before each
     * lookup.
     */
    static boolean lookupDone;
    /**
     * Second readiness flag for onLookupComplete, also cleared by placeCallOnAccount before each
     * lookup.
     */
    static boolean contactsLookupDone;
    /**
     * Third readiness flag; all three must be true before onLookupComplete goes ahead without the
     * timeout.
     */
    static boolean sphereReady;
    /**
     * Premium-number result for the current lookup; null means no result, and the call is then
     * sent without any premium screen.
     */
    static PremiumNumberInfo premiumInfo;
    /**
     * Set only by the timeout runnable posted in placeCallOnAccount, so onLookupComplete can go
     * ahead even if some lookups never answer.
     */
    private static boolean delayElapsed;
    /**
     * Makes onLookupComplete act at most once per lookup cycle, so the call intent is not sent
     * twice when both the lookups and the timeout arrive.
     */
    private static boolean premiumHandled;

    /**
     * Returns the CLIR prefix of the anonymous service, or an empty string with no config;
     * OutgoingCall strips this prefix from a number and adds it back for anonymous calls.
     */
    static String currentServiceName() {
        AnonymousConfig config = MultiServiceConfig.getInstance().anonymousService;
        return (config != null) ? config.getClirPrefix() : "";
    }

    /**
     * Works only on the first call after all three flags are true or the timeout has fired.
     * Example: the timeout fires while sphereReady is still false, so delayElapsed lets the call
     * go through; a lookup that answers later finds premiumHandled true and does nothing.
     */
    static void onLookupComplete(Context context, Intent intent, OutgoingCall call) {
        String number = call.dialedNumber;
        // Runs once, when all lookups have answered or the timeout has elapsed.
        if (!premiumHandled && ((contactsLookupDone && lookupDone && sphereReady) || delayElapsed)) {
            premiumHandled = true;
            // The premium screens are used only when the feature is active and premium info
            // arrived; otherwise the intent is sent directly.
            if (PremiumNumberUtils.isPremiumFeatureActive() && premiumInfo != null) {
                // Taken from the intent extras, so an alias Sphere yields the alias handle rather
                // than the handle stored in the intent.
                PhoneAccountHandle phoneAccountHandle = getAccountHandleFromIntent(context, intent);
                // For a number with a tariff or an extra cost the intent is not sent here; the
                // info screen receives the callback and the account handle.
                if (premiumInfo.hasTariff() || premiumInfo.isExtraCost()) {
                    // French numbers open SVAInfoActivity, which also learns whether
                    // reverse-directory caller id is available; other numbers open
                    // PremiumNumberInfoActivity with false in that position.
                    if (premiumInfo.isForFrance) {
                        final boolean isPhoneNumberContainsCallerIdInfo = ReverseDirectoryUtils.isReverseDirectoryEnabled() &&
                                PhoneNumberFormatter.containsCallerIdInfo(premiumInfo, context, number);
                        final boolean isInContacts = isInContacts(context, number);
                        SVAInfoActivity.start(context, number, premiumInfo, isPhoneNumberContainsCallerIdInfo, isInContacts, phoneAccountHandle, call.callback);
                    } else {
                        final boolean isInContacts = isInContacts(context, number);
                        PremiumNumberInfoActivity.start(context, number, premiumInfo, false, isInContacts, phoneAccountHandle, call.callback);
                    }
                } else if (sendCallIntent(context, intent)) {
                    call.notifyPlaced();
                }
            } else if (sendCallIntent(context, intent)) {
                call.notifyPlaced();
            }
            // Tracked whenever premium info arrived, even when the premium feature is inactive and
            // the call was sent directly.
            if (premiumInfo != null) {
                // premium info was received
                Analytics.getInstance().trackEvent(context, CoreTag.Event.CALLER_ID_PREMIUM, SphereBundles.newBundle());
            }
        }
    }

    /**
     * Places an outgoing call, with the roaming check.
     */
    public static void placeCallFromDialer(Context context, String number, boolean anonymous,
            List<PhoneAccountHandle> allAccounts, CallCallback callback) {
        // Passes checkRoaming as true, so the alternative-number dialog can appear.
        placeCallInternal(context, number, anonymous, true, allAccounts, callback);
    }

    private static void placeCallInternal(Context context, String number, boolean anonymous,
            boolean checkRoaming, List<PhoneAccountHandle> allAccounts, CallCallback callback) {
        // Monkey test runs place no call and notify no callback.
        if (ActivityManager.isUserAMonkey()) {
            return;
        }
        // The block check runs before anything else; the caller is told through onBlocked and is
        // expected to show any dialog, such as showRestrictedDialog.
        if (shouldBlockCall(context, number)) {
            StringBuilder logSb = new StringBuilder();
            logSb.append("Blocked outgoing call to ");
            logSb.append(number);
            logSb.append(" because not in the address book");
            if (callback != null) {
                callback.onBlocked();
            }
            return;
        }
        // Recorded only after the block check, so blocked calls are not counted.
        DefaultAppProblemManager.getInstance(context).recordCallMadeFromApp();
        // Building OutgoingCall normalizes the number and queries the emergency list and the
        // contacts, so this step does real lookups.
        final OutgoingCall call = new OutgoingCall(context, number, anonymous, callback);
        // Outside an emergency, with airplane mode on and the user unlocked, DialtactsActivity is
        // opened with an action to disable airplane mode, and this call is dropped without
        // notifying the callback.
        if (SimUtils.isAirplaneModeOn(context) && (!call.emergency) && UserUnlockUtils.isUserUnlocked2(context)) {
            Intent intent = new Intent(context, DialtactsActivity.class);
            intent.setAction("ACTION_DISABLE_AIRPLANE_MODE");
            ActivityHelper.startActivitySafe(context, intent);
            return;
        }

        // Exactly one remaining account is used directly; otherwise null is passed. Example: two
        // SIMs with an ordinary number give null, while a contact number with one SIM and one
        // alias handle keeps only the SIM.
        List<PhoneAccountHandle> phoneAccounts = filterAccountsFor(call, allAccounts);
        if (phoneAccounts.size() == 1) {
            placeCallAfterRoamingCheck(context, phoneAccounts.get(0), call, checkRoaming);
        } else {
            placeCallAfterRoamingCheck(context, null, call, checkRoaming);
        }
    }

    /**
     * Deletes the telecom phone-account extra so the intent no longer targets a specific account.
     */
    public static void removeAccountExtra(Intent intent) {
        if (intent != null) {
            intent.removeExtra("android.telecom.extra.PHONE_ACCOUNT_HANDLE");
        }
    }

    /**
     * The boolean comes from AliasManager, and callers use it to decide whether to call
     * notifyPlaced.
     */
    @SuppressLint("missingPermission")
    public static boolean sendCallIntent(final Context context, final Intent intent) {
        return AliasManager.getInstance().handleOutgoingCall(context, intent);
    }

    /**
     * Blocking applies only when the setting is on, the number is not an emergency number and it
     * is not found in the contacts.
     */
    private static boolean shouldBlockCall(Context context, String number) {
        UserSettingsManager userSettings = UserSettingsManager.getInstance();
        return userSettings.isBlockNumbersNotInAddressBookForOutgoingCalls() &&
                !EmergencyNumbers.isEmergencyNumber(context, number) &&
                !isInContacts(context, number) &&
                !isInContacts(context, number);
    }

    private static final String TAG = "Q";

    /**
     * Returns the shared tag constant; OutgoingCall calls it while building its messages.
     */
    static String getTag() {
        return TAG;
    }

    /**
     * Uses the full account filter but never returns null for several accounts: with two or more a
     * picker is always shown.
     */
    public static void selectAccountOnly(Activity activity, Uri uri, AccountSelectListener listener) {
        selectAccountInternal(activity, uri, listener, true, false);
    }

    private static void selectAccountInternal(Activity activity, Uri uri, AccountSelectListener listener,
            boolean handleIncompatibleAccount, boolean returnNullIfNoSpheres) {
        // A null Uri answers at once with a null account and shows no dialog.
        if (uri == null) {
            listener.onAccountSelected(null);
            return;
        }
        StringBuilder logSb = new StringBuilder();
        logSb.append("selectAnAccount for : ");
        logSb.append(uri);

        // Built only for its number flags, which drive the filtering; the scheme-specific part of
        // "tel:123" is "123".
        final OutgoingCall call = new OutgoingCall(activity, uri.getSchemeSpecificPart(), false, null);

        try {
            List<PhoneAccountHandle> phoneAccounts = getCallCapableAccounts(activity, call, handleIncompatibleAccount);
            // With no account, the listener receives null only after the user confirms the
            // message.
            if (phoneAccounts.size() == 0) {
                showMessageWithAction(activity, R.string.generic_no_phone_account, () -> listener.onAccountSelected(null));
            } else if (phoneAccounts.size() == 1) {
                listener.onAccountSelected(phoneAccounts.get(0));
            } else if (!SphereManager.getInstance().hasMultipleSpheres() && returnNullIfNoSpheres) {
                // If Spheres are not active (and so no screen will be shown), we auto accept the default
                // sim account.
                listener.onAccountSelected(null);
            } else {
                showAccountPicker(activity, phoneAccounts, listener);
            }
        } catch (PhoneAccountException ex) {
            StringBuilder exceptionSb = new StringBuilder();
            exceptionSb.append("PhoneAccountException occurred:");
            exceptionSb.append(ex.getMessage());
            exceptionSb.append(", abort");
            showMessageWithAction(activity, R.string.generic_no_phone_account, () -> listener.onAccountSelected(null));
        }

    }

    /**
     * Unlike placeCallInternal this skips the monkey, airplane-mode and account-filter steps; the
     * caller's handle is used as given and the roaming check is always requested.
     */
    public static void placeCallWithHandle(Context context, PhoneAccountHandle phoneAccountHandle,
            boolean anonymous, String number, CallCallback callback) {
        if (shouldBlockCall(context, number)) {
            StringBuilder logSb = new StringBuilder();
            logSb.append("Blocked outgoing call to ");
            logSb.append(number);
            logSb.append(" because not in the address book");
            if (callback != null) {
                callback.onBlocked();
            }
            return;
        }
        placeCallAfterRoamingCheck(context, phoneAccountHandle, new OutgoingCall(context, number,
                anonymous, callback), true);
    }

    /**
     * Sends the call on, possibly after a dialog. A non-null account is refused when a call is
     * already active on a different account; a null account skips that check.
     */
    private static void placeCallAfterRoamingCheck(final Context context, final PhoneAccountHandle selectedAccount,
            final OutgoingCall call, boolean checkRoaming) {
        // If the user is already in a call, we may not select another account as it will switch
        // calls.
        if (selectedAccount != null) {
            PhoneAccountHandle phoneAccount = CallManager.getInstance().getActiveCallAccount();

            // isSameAccount treats an alias handle as equal to the default alias account, so an
            // alias selection does not conflict with a call on that account.
            if ((phoneAccount != null) && !isSameAccount(context, phoneAccount, selectedAccount)) {
                if (context instanceof Activity) {
                    showMessage((Activity) context, R.string.generic_calling_while_other_sim_already_in_call);
                }
                return;
            }
        }

        // Both the caller's flag and the call's own roamingCheck must be true, so empty, emergency
        // and contact numbers never see the dialog.
        if (checkRoaming && call.roamingCheck) {
            final String normalizedNumber = call.normalizedNumber;
            final List<Phonenumber.PhoneNumber> alternatives =
                    SimOperatorUtils.getAlternativeNumbers(context, selectedAccount, normalizedNumber);
            // A null list means there are no alternatives, and the call goes straight to
            // placeCallOnAccount.
            if (alternatives != null) {
                DialogBuilder builder = new DialogBuilder(context);
                builder.setTitle(R.string.outgoing_call_in_roaming_popup_title);
                final PhoneNumberUtil util = PhoneNumberUtil.getInstance();
                final List<IconTextItem> items = new ArrayList<>();
                Drawable imageId = context.getResources().getDrawable(R.drawable.ic_recall);
                // Each alternative is shown in international format with the display name of its
                // country's region.
                for (int i = 0; i < alternatives.size(); i++) {
                    Phonenumber.PhoneNumber phoneNumber = alternatives.get(i);
                    String formattedNumber = util.format(phoneNumber, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL);
                    String alternateRegion = PhoneRegionUtils.getRegionDisplayName(util.getRegionCodeForCountryCode(phoneNumber.getCountryCode()));
                    items.add(new IconTextItem(formattedNumber, alternateRegion, imageId));
                }
                // The last item always stands for the number as normalized, so the list holds one
                // more item than there are alternatives.
                items.add(
                        new IconTextItem(
                                normalizedNumber,
                                context.getString(R.string.outgoing_call_in_roaming_popup_no_choice),
                                imageId));
                // Example: with two alternatives, indexes 0 and 1 pick an alternative and index 2
                // keeps the original call.
                builder.setItems(items, (IndexClickListener) index -> {
                    // If the user clicked on the last button, we want to use the normalized number,
                    // otherwise the user has selected an alternative, hence update the number
                    boolean alternateNumberSelected = (index < alternatives.size());
                    // An alternative builds a new OutgoingCall from the formatted title, keeping
                    // the anonymous flag and callback, so the emergency, contact and roaming
                    // checks run again on the new number.
                    OutgoingCall renewedCall = alternateNumberSelected
                            ? new OutgoingCall(context, items.get(index).title, call.anonymous, call.callback)
                            : call;
                    placeCallOnAccount(context, selectedAccount, renewedCall);
                });
                // Dismissing the dialog places no call and leaves the callback unnotified.
                builder.setCancelable(true);
                Dialog2 dialog = builder.create();
                dialog.show();
                return;
            }
        }
        placeCallOnAccount(context, selectedAccount, call);
    }

    private static void placeCallOnAccount(Context context, PhoneAccountHandle selectedAccount,
            OutgoingCall call) {
        // A null intent means the alias Sphere has no alias account; from an Activity the user is
        // told, otherwise the call is dropped silently.
        Intent intent = createCallIntent(context, selectedAccount, call.callUri);
        if (intent == null) {
            if (context instanceof Activity) {
                showMessage((Activity) context, R.string.generic_no_phone_account);
            }
            return;
        }

        // Lookups run only for numbers that need the roaming check and only when reverse
        // directory, premium or spam service is enabled; otherwise the intent is sent at once.
        if (call.roamingCheck && (ReverseDirectoryUtils.isReverseDirectoryEnabled() || PremiumNumberUtils.isPremiumEnabled() || SpamResources.isServiceActive())) {
            // Reset before starting the task so results from an earlier call cannot satisfy
            // onLookupComplete.
            lookupDone = false;
            // Every flag and premiumInfo must be cleared before the new task starts, or a result
            // from an earlier call could satisfy onLookupComplete.
            contactsLookupDone = false;
            sphereReady = false;
            delayElapsed = false;
            premiumHandled = false;
            premiumInfo = null;
            // The send-number permission is read once here and passed to the task.
            boolean permission = SendPhoneNumberPermissionManager.getInstance(context).hasPermission();
            // The lookup receives the normalized number, while the intent already holds the dialed
            // number with any anonymous prefix.
            new NumberLookupTask(context, call, selectedAccount, intent, permission).execute(call.normalizedNumber);
            // Fallback: place the call even if the lookups never answer.
            new Handler().postDelayed(() -> {
                delayElapsed = true;
                onLookupComplete(context, intent, call);
            }, DialerTimers.getInstance().getQueryTaskBeforeCallTimeout());
        } else if (sendCallIntent(context, intent)) {
            call.notifyPlaced();
        }
    }

    /**
     * Plain handles are compared by equality. For an alias selection the active account is
     * compared with the default alias account, or directly with the selection when there is no
     * default.
     */
    private static boolean isSameAccount(Context context, PhoneAccountHandle phoneAccount, PhoneAccountHandle selectedAccount) {
        boolean isSameAccount;
        if (!AliasPhoneAccount.isAliasHandle(selectedAccount)) {
            isSameAccount = phoneAccount.equals(selectedAccount);
        } else {
            PhoneAccountHandle defaultAccount = AliasManager.getInstance().getDefaultPhoneAccount(context);
            if (defaultAccount != null) {
                isSameAccount = defaultAccount.equals(phoneAccount);
            } else {
                isSameAccount = phoneAccount.equals(selectedAccount);
            }
        }
        return isSameAccount;
    }

    /**
     * Shows the account picker; if the Activity is finishing or destroyed the dialog is not shown
     * and the listener is never called.
     */
    private static void showAccountPicker(Activity activity, List<PhoneAccountHandle> phoneAccounts,
            AccountSelectListener listener) {
        DialogFragment dialogFragment = SelectAccountDialogFragment.newInstance(R.string.generic_selectPhone_popup_title, phoneAccounts, new SelectAccountDialogFragment.SelectAccountListenerImpl() {
            @Override
            public void onAccountSelected(PhoneAccountHandle selectedAccountHandle) {
                listener.onAccountSelected(selectedAccountHandle);
            }

            // Cancel reports null, so the listener must accept a null account.
            @Override
            public void onAccountSelectionCancelled() {
                // A cancel is reported as a null account, so the listener must accept null.
                listener.onAccountSelected(null);
            }
        });
        if (!activity.isFinishing() && !activity.isDestroyed()) {
            dialogFragment.show(activity.getFragmentManager(), "SelectAccountTag");
        }
    }

    /**
     * Builds the call intent for the given account and Uri, with the Sphere extras.
     *
     * @return the call intent to use, null if the Sphere is an alias one and no alias account is available
     */
    public static Intent createCallIntent(Context context, PhoneAccountHandle pah, Uri uri) {
        // A null handle maps to the "default" Sphere; otherwise the Sphere name comes from
        // SphereManager for that handle.
        Intent intent = StringUtils.getCallIntent(uri, pah);
        SphereManager sm = SphereManager.getInstance();
        String sphereId = (pah == null) ? "default" : sm.getSphereNameForHandle(pah);
        // For an alias Sphere the account extra is pointed at the default alias account, and a
        // null result tells the caller there is none.
        if (SphereManager.isAlias(sphereId)) {
            // point account to the default alias call account
            PhoneAccountHandle aliasPah = AliasManager.getInstance().getDefaultPhoneAccount(context);
            if (aliasPah == null) {
                return null;
            }
            intent.putExtra("android.telecom.extra.PHONE_ACCOUNT_HANDLE", aliasPah);
        }
        // The outgoing-call extras carry the Sphere id and an origin flag, and the Sphere is
        // stored as pending in SphereManager before the intent is returned.
        Bundle extras = new Bundle();
        intent.putExtra("android.telecom.extra.OUTGOING_CALL_EXTRAS", extras);
        extras.putString("EXTRA_SPHERE", sphereId);
        extras.putBoolean("call_origin_from_orange_dialler", true);
        sm.setPendingSphere(sphereId);
        return intent;
    }

    /**
     * Reverses createCallIntent: missing extras are read as the "default" Sphere, and an alias
     * Sphere maps to the alias handle rather than the stored extra.
     */
    private static PhoneAccountHandle getAccountHandleFromIntent(Context context, Intent intent) {
        PhoneAccountHandle phoneAccountHandle;
        Bundle extras = intent.getBundleExtra("android.telecom.extra.OUTGOING_CALL_EXTRAS");
        String sphereId = (extras != null) ? extras.getString("EXTRA_SPHERE") : "default";
        if (SphereManager.isAlias(sphereId)) {
            phoneAccountHandle = AliasPhoneAccount.getAliasHandle(context);
        } else {
            phoneAccountHandle = intent.getParcelableExtra("android.telecom.extra.PHONE_ACCOUNT_HANDLE");
        }
        return phoneAccountHandle;
    }

    /**
     * Returns a new list without alias handles and leaves the input list unchanged.
     */
    private static List<PhoneAccountHandle> filterSimAccounts(List<PhoneAccountHandle> accounts) {
        List<PhoneAccountHandle> filteredAccounts = new ArrayList<>();

        for (PhoneAccountHandle account : accounts) {
            if (!AliasPhoneAccount.isAliasHandle(account)) {
                filteredAccounts.add(account);
            }
        }


        return filteredAccounts;
    }

    /**
     * Ordinary numbers keep every account, including alias handles; special-code, contact and
     * emergency numbers are limited to SIM accounts.
     */
    private static List<PhoneAccountHandle> filterAccountsFor(OutgoingCall call, List<PhoneAccountHandle> phoneAccounts) {
        return (!call.specialNumber && !call.isContact && !call.emergency) ? phoneAccounts
                : filterSimAccounts(phoneAccounts);
    }

    /**
     * Throws PhoneAccountException without READ_PHONE_STATE or without a TelecomManager, so
     * callers can show one message for both cases.
     */
    private static List<PhoneAccountHandle> getCallCapableAccounts(Context context, OutgoingCall call, boolean filter)
            throws PhoneAccountException {
        if (context.checkSelfPermission(Manifest.permission.READ_PHONE_STATE)
                != PackageManager.PERMISSION_GRANTED) {
            // We no longer have read phone permission
            throw new PhoneAccountException("Not allowed to read phone state");
        }

        TelecomManager telecomManager = (TelecomManager) context.getSystemService(Context.TELECOM_SERVICE);
        if (telecomManager == null) {
            throw new PhoneAccountException("Cannot use telecom manager");
        }

        List<PhoneAccountHandle> phoneAccounts = telecomManager.getCallCapablePhoneAccounts();
        // Invalid handles are removed from this list in place before filtering.
        CallLogUtils.removeInvalidHandles(phoneAccounts);

        // With filter false alias handles are always dropped; with filter true filterAccountsFor
        // decides by number type.
        return filter ? filterAccountsFor(call, phoneAccounts) : filterSimAccounts(phoneAccounts);
    }

    /**
     * Answers false for an empty number, without READ_CONTACTS, while the user is locked, or when
     * the query throws; otherwise true if the phone lookup returns at least one row.
     */
    public static boolean isInContacts(Context context, String dialedNumber) {
        if (TextUtils.isEmpty(dialedNumber)) {
            return false;
        } else {
            if (context.checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED
                    && UserUnlockUtils.isUserUnlocked2(context)) {
                Uri lookupUri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(dialedNumber));
                String[] projection = new String[]{ContactsContract.PhoneLookup._ID, ContactsContract.PhoneLookup.NUMBER, ContactsContract.PhoneLookup.DISPLAY_NAME};

                boolean isInContacts;
                // The cursor is closed by try-with-resources, and a null cursor counts as not
                // found.
                try (Cursor cursor = context.getContentResolver().query(lookupUri, projection, null, null, null)) {
                    isInContacts = (cursor != null) && (cursor.getCount() >= 1);
                } catch (RuntimeException e) {
                    isInContacts = false;
                }

                return isInContacts;
            } else {
                return false;
            }
        }
    }


    /**
     * The dialog has only an OK button, and each showing is recorded in analytics.
     */
    public static Dialog2 showAirplaneModeDialog(Context context) {
        DialogBuilder builder = new DialogBuilder(context);
        builder.setMessage(R.string.generic_callAirplaneMode_message);
        builder.setPositiveButton(android.R.string.ok, null);
        Dialog2 dialog = builder.create();
        dialog.show();
        Analytics.getInstance().trackEvent(context, CoreTag.Event.CALL_IN_AIRPLANE_MODE, SphereBundles.newBundle());
        return dialog;
    }

    /**
     * Tells the user that the outgoing call was not placed because calls to numbers outside the
     * address book are blocked (see CallRestrictions).
     */
    public static Dialog2 showRestrictedDialog(Activity activity) {
        // The dialog comes from CallBlockingSettingsActivity, and showing it records an analytics
        // event with the application context.
        Dialog2 dialog = CallBlockingSettingsActivity.createBlockedOutgoingDialog(activity);
        dialog.show();
        Analytics.getInstance().trackEvent(activity.getApplicationContext(),
                CoreTag.Event.OUTGOING_CALL_BLOCKED_BECAUSE_NUMBER_NOT_IN_ADDRESS_BOOK_WHILE_SETTINGS_TOGGLE_ON);
        return dialog;
    }

    /**
     * OK only dismisses the message; no action runs.
     */
    private static void showMessage(Activity activity, int msgId) {
        showMessageWithAction(activity, msgId, null);
    }

    /**
     * A null Activity shows nothing, and confirmListener then never runs.
     */
    private static void showMessageWithAction(Activity activity, int msgId, ConfirmListener confirmListener) {
        if (activity == null) {
            return;
        }
        DialogBuilder builder = new DialogBuilder(activity);
        builder.setMessage(msgId);
        builder.setPositiveButton(android.R.string.ok, confirmListener);
        builder.create().show();
    }

    /**
     * Returns null when the intent is null or has no telecom phone-account extra.
     */
    public static PhoneAccountHandle getPhoneAccountHandle(Intent intent) {
        PhoneAccountHandle phoneAccountHandle;
        if (intent != null && intent.hasExtra("android.telecom.extra.PHONE_ACCOUNT_HANDLE")) {
            phoneAccountHandle = intent.getParcelableExtra("android.telecom.extra.PHONE_ACCOUNT_HANDLE");
        } else {
            phoneAccountHandle = null;
        }
        return phoneAccountHandle;
    }

    /**
     * Returns the same intent so calls can be chained; a null intent passes through unchanged.
     */
    public static Intent putPhoneAccountHandle(Intent intent, PhoneAccountHandle phoneAccountHandle) {
        if (intent != null) {
            intent.putExtra("android.telecom.extra.PHONE_ACCOUNT_HANDLE", phoneAccountHandle);
        }
        return intent;
    }
}
