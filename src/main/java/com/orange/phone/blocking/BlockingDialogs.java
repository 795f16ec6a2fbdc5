/*
 * Static entry points for blocking and unblocking numbers and countries, and for the dialogs that
 * lead to them. Changes to the stored block lists are handed to BlockNumberTask,
 * BlockCountriesTask or UpdateCountryBlocksTask, which write off the main thread and report
 * through a BlockResultListener or through BlockManager's listeners. A spam report can block the
 * number at once when the matching automatic-block setting is on, ask the user, or answer the
 * listener with false. Dialog methods either return the dialog for the caller to show or show it
 * themselves before returning it.
 */
package com.orange.phone.blocking;

import android.app.Activity;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;

import com.orange.labs.dialler.R;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.database.BlockedHelper;
import com.orange.phone.database.RejectedCallsHistoryDao;
import com.orange.phone.dialog.CheckableItem;
import com.orange.phone.dialog.CheckboxListener;
import com.orange.phone.dialog.ConfirmListener;
import com.orange.phone.dialog.DialogBuilder;
import com.orange.phone.dialog.Dialog2;
import com.orange.phone.multiservice.NumberInfoManager;
import com.orange.phone.settings.UserSettingsManager;
import com.orange.phone.settings.block.BlockedListActivity;
import com.orange.phone.settings.dnd.DoNotDisturbManager;
import com.orange.phone.business.alias.AliasManager;
import com.orange.phone.sphere.SphereManager;
import com.orange.phone.spam.SpamTypeEnum;
import com.orange.phone.spam.SpamTypes;
import com.orange.phone.util.BlockManager;
import com.orange.phone.util.PermissionUtils;
import com.orange.phone.util.VersionUtils;
import com.orange.phone.util.NetworkUtils;

import java.util.ArrayList;
import java.util.List;

public class BlockingDialogs {

    /**
     * Unblocking is recorded with the MANUAL cause, so the listener later receives false and
     * MANUAL.
     */
    public static void unblockNumber(Context context, String number, BlockResultListener listener) {
        blockNumberAsync(context, number, false, BlockedHelper.BlockedCause.MANUAL, listener);
    }

    /**
     * Returned unshown. The positive button opens BlockedListActivity together with its parent
     * stack, so Back leads through its declared parent activities.
     */
    public static Dialog2 showBlockOtherCountriesDialog(final Context context) {
        DialogBuilder dialogBuilder = new DialogBuilder(context);
        dialogBuilder.setMessage(R.string.contactCard_blockOtherCountries_popup);
        dialogBuilder.setPositiveButton(R.string.dialpad_voicemail_dialog_settings_button, () -> TaskStackBuilder.create(context)
                .addNextIntentWithParentStack(new Intent(context, BlockedListActivity.class))
                .startActivities());
        dialogBuilder.setNegativeButton(R.string.btn_cancel, null);
        dialogBuilder.setCancelable(false);
        Dialog2 dialog = dialogBuilder.create();
        return dialog;
    }

    /**
     * Numbers and countries can be blocked only while this app is the default dialer, which
     * screens the calls.
     */
    public static boolean isBlockingEnabled(Context context) {
        return NetworkUtils.isDefaultDialer(context);
    }

    /**
     * True only when this app is the default dialer and at least one condition holds: Android is
     * older than Q, overlay mode is off, or required permissions are missing. For example, on Q
     * with overlay mode on and all permissions granted it returns false.
     */
    public static boolean shouldPromptBlock(Context context) {
        return NetworkUtils.isDefaultDialer(context) &&
                (!VersionUtils.isAtLeastQ() ||
                        !UserSettingsManager.getInstance().isOverlayModeActivated() ||
                        !PermissionUtils.hasRequiredPermissions(context));
    }


    // spamType: 0 for scam, 1 for telemarketing
    public static Dialog2 blockAfterReport(Context context, int spamType, String number, final BlockResultListener listener) {
        // Returns null without calling the listener when the number is already blocked or
        // shouldPromptBlock is false. For spam type 0 or 1 it blocks at once if the matching
        // automatic setting is on and records the report in RejectedCallsHistoryDao; otherwise an
        // Activity context gets the confirm dialog, which is returned. Any other type answers the
        // listener with false.
        NumberInfoManager numberInfoManager = NumberInfoManager.getInstance(context);
        if (BlockManager.getInstance(context).isNumberBlocked(numberInfoManager.getNormalizedNumber(number))) {
            // Nothing to do
            return null;
        }
        boolean promptBlock = BlockingDialogs.shouldPromptBlock(context);
        if (!promptBlock) {
            return null;
        }
        if (spamType == 1 || spamType == 0) {
            UserSettingsManager userSettingsManager = UserSettingsManager.getInstance();
            // At most one of the two flags can be true, since each one also tests the spam type.
            boolean shouldBlockScam = spamType == 0 &&
                    userSettingsManager.isAutomaticallyBlockMyMaliciousReports();
            boolean shouldBlockTelemarketing = spamType == 1 &&
                    userSettingsManager.isAutomaticallyBlockMyTelemarketingReports();

            if (shouldBlockScam) {
                blockNumber(context, number, BlockedHelper.BlockedCause.MALICIOUS_USER, listener);
                // Analytics
                Analytics.getInstance().trackEvent(context, CoreTag.Event.BLOCK_MALICIOUS_NUMBER_AUTO_AFTER_REPORT);
                RejectedCallsHistoryDao.getInstance().addMaliciousUser(context, number);
            }
            else if (shouldBlockTelemarketing) {
                blockNumber(context, number, BlockedHelper.BlockedCause.TELEMARKETING_USER, listener);
                // Analytics
                Analytics.getInstance().trackEvent(context, CoreTag.Event.BLOCK_TELEMARKETING_NUMBER_AUTO_AFTER_REPORT);
                RejectedCallsHistoryDao.getInstance().addTelemarketingUser(context, number);
            }
            else {
                // A dialog needs an Activity; with any other context and no automatic setting,
                // nothing is done and null is returned.
                if (context instanceof Activity) {
                    // "Do you want to always apply this option automatically ?"
                    return showAlwaysBlockConfirmDialog((Activity) context, spamType, number, listener);
                }
            }
        }
        else if (listener != null){
            listener.onBlockResult(false, null);
        }
        return null;
    }

    public static Dialog2 showBlockCountryInfoDialog(Context context) {
        DialogBuilder dialogBuilder = new DialogBuilder(context);
        dialogBuilder.setMessage(R.string.settingsCallBlocking_blockList_blockOtherCountries_popup);
        dialogBuilder.setPositiveButton(R.string.btn_ok, null);
        dialogBuilder.setCancelable(false);
        Dialog2 dialog = dialogBuilder.create();
        return dialog;
    }

    /**
     * Follows the flow of blockAfterReport for community spam categories, but without the
     * shouldPromptBlock check and without a dialog. SCAM or TELEMARKETING is blocked when the
     * matching community setting is on. Every other outcome, except an already blocked number,
     * answers the listener with false.
     */
    public static void blockAfterCommunitySpam(Context context, String categoryMessage, String number, final BlockResultListener listener) {
        NumberInfoManager numberInfoManager = NumberInfoManager.getInstance(context);
        if (BlockManager.getInstance(context).isNumberBlocked(numberInfoManager.getNormalizedNumber(number))) {
            // Nothing to do
            return;
        }
        // parse the spam type:
        SpamTypeEnum spamType = SpamTypes.parseSpamType(categoryMessage);
        // Categories other than SCAM and TELEMARKETING are never blocked automatically.
        if (spamType == SpamTypeEnum.SCAM || spamType == SpamTypeEnum.TELEMARKETING) {
            UserSettingsManager userSettingsManager = UserSettingsManager.getInstance();
            boolean shouldBlockScam = spamType == SpamTypeEnum.SCAM &&
                    userSettingsManager.isAutomaticallyBlockCommunityMaliciousReports();
            boolean shouldBlockTelemarketing = spamType == SpamTypeEnum.TELEMARKETING &&
                    userSettingsManager.isAutomaticallyBlockCommunityTelemarketingReports();

            if (shouldBlockScam) {
                blockNumber(context, number, BlockedHelper.BlockedCause.MALICIOUS_COMMUNITY, listener);
                // Analytics
                Analytics.getInstance().trackEvent(context, CoreTag.Event.BLOCK_MALICIOUS_NUMBER_AUTO_AFTER_SPAM_FROM_COMMUNITY);
                RejectedCallsHistoryDao.getInstance().addMaliciousCommunity(context, number);
            } else if (shouldBlockTelemarketing) {
                blockNumber(context, number, BlockedHelper.BlockedCause.TELEMARKETING_COMMUNITY, listener);
                // Analytics
                Analytics.getInstance().trackEvent(context, CoreTag.Event.BLOCK_TELEMARKETING_NUMBER_AUTO_AFTER_SPAM_FROM_COMMUNITY);
                RejectedCallsHistoryDao.getInstance().addTelemarketingCommunity(context, number);
            } else if (listener != null){
                listener.onBlockResult(false, null);
            }
        }
        else if (listener != null){
            listener.onBlockResult(false, null);
        }
    }

    /**
     * Returns null without notifying the listener when the activity is finishing. Spam type 0 maps
     * to the malicious cause and its checkbox text; any other value maps to telemarketing.
     */
    private static Dialog2 showAlwaysBlockConfirmDialog(final Activity activity, int spamType, final String number, final BlockResultListener listener) {
        if (activity.isFinishing()) {
            return null;
        }
        final List<CheckableItem> checkboxItems = new ArrayList<>();
        final BlockedHelper.BlockedCause cause;
        if (spamType == 0) {
            String message = activity.getString(R.string.communityReport_alwaysApplyWhenReportScam);
            // A single checkbox, unchecked by default; the positive button reads it back by index
            // 0.
            checkboxItems.add(new CheckableItem(message, null, false));
            cause = BlockedHelper.BlockedCause.MALICIOUS_USER;
        }
        else {
            String message = activity.getString(R.string.communityReport_alwaysApplyWhenReportTelemarketing);
            checkboxItems.add(new CheckableItem(message, null, false));
            cause = BlockedHelper.BlockedCause.TELEMARKETING_USER;
        }

        DialogBuilder dialogBuilder = new DialogBuilder(activity);
        dialogBuilder.setTitle(R.string.communityReport_blockNumberConfirmation_popup);
        dialogBuilder.setCheckboxItems(checkboxItems, (CheckboxListener) null);
        dialogBuilder.setPositiveButton(R.string.generic_popup_btn_YES, () -> {
            // Ticking the box turns on the automatic setting, so the next report of the same type
            // is blocked in blockAfterReport without this dialog.
            boolean alwaysValue = checkboxItems.get(0) != null && checkboxItems.get(0).checked;
            if (alwaysValue) {
                if (spamType == 0) {
                    UserSettingsManager.getInstance().setAutomaticallyBlockMyMaliciousReports(true);
                }
                else if (spamType == 1) {
                    UserSettingsManager.getInstance().setAutomaticallyBlockMyTelemarketingReports(true);
                }
            }
            blockNumber(activity, number, cause, listener);
            // Analytics
            Analytics.getInstance().trackEvent(activity, CoreTag.Event.BLOCK_NUMBER_USER_AFTER_REPORT);
        });
        // Declining reports false with no cause.
        dialogBuilder.setNegativeButton(R.string.generic_popup_btn_NO, () -> {
            if (listener != null){
                listener.onBlockResult(false, null);
            }
        });
        Dialog2 dialog = dialogBuilder.create();
        // Shown here, unlike showBlockOtherCountriesDialog, showBlockCountryInfoDialog and
        // showUnblockCountryDialog, which return their dialog unshown.
        dialog.show();
        return dialog;
    }

    /**
     * Always blocks. The work runs in BlockNumberTask, so the listener fires later on the main
     * thread, after this method has returned.
     */
    public static void blockNumber(final Context context, final String number, final BlockedHelper.BlockedCause cause,
                                   final BlockResultListener listener) {
        // Use Async Task Here
        blockNumberAsync(context, number, true, cause, listener);
    }

    private static void blockNumberAsync(final Context context, final String number, final boolean block, final BlockedHelper.BlockedCause cause,
                                        final BlockResultListener listener) {
             // A new task is created for each call, because an AsyncTask instance can be executed
             // only once; tasks started with execute run one after another.
             new BlockNumberTask(number, block, context, cause, listener).execute();
    }

    private static void unblockCountries(final Context context, final List<String> countryCodes, final BlockResultListener listener) {
        blockCountriesAsync(context, countryCodes, false,  listener);
    }

    /**
     * Wraps the code in a one-element list; the listener later receives false with a null cause.
     */
    public static void unblockCountry(final Context context, final String countryCode, final BlockResultListener listener) {
        List<String> countryCodes = new ArrayList<>();
        countryCodes.add(countryCode);
        unblockCountries(context, countryCodes, listener);
    }

    private static void blockCountriesAsync(final Context context, final List<String> countryCodes, final boolean block,
                                         final BlockResultListener listener) {
        new BlockCountriesTask(context, countryCodes, block, listener).execute();
    }

    /**
     * The first list is set to blocked and the second to unblocked, and the second may be null. No
     * result listener is taken; BlockManager's own listeners are notified when the work is done.
     */
    public static void updateCountryBlocks(final Context context, final List<String> countriesWithWarning, final List<String> countriesWithoutWarning) {
        new UpdateCountryBlocksTask(context, countriesWithWarning, countriesWithoutWarning).execute();
    }

    public static Dialog2 showUnblockCountryDialog(Context context, String countryName, ConfirmListener confirmListener) {
        DialogBuilder dialogBuilder = new DialogBuilder(context);
        String title = context.getString(R.string.settingsCallBlocking_blockList_unblock_country_dialog_title, countryName);
        dialogBuilder.setTitle(title);
        dialogBuilder.setMessage(R.string.settingsCallBlocking_blockList_unblock_country_dialog_text);
        dialogBuilder.setNegativeButton(R.string.btn_cancel, null);
        // Only the confirm listener decides what unblocking does; the dialog itself changes no
        // state.
        dialogBuilder.setPositiveButton(R.string.contactCard_unblockPopup_positiveAction, confirmListener);
        dialogBuilder.setCancelable(false);
        return dialogBuilder.create();
    }

    /**
     * Turns off do-not-disturb, alias and the outgoing-call block for numbers not in the address
     * book, each only if it is currently on, so the do-not-disturb notification appears only when
     * that mode actually changes. Alias is disabled only when it is enabled and synced and the
     * alias sphere is cached.
     */
    public static void resetBlockingSettings(Context context) {
        DoNotDisturbManager dndManager = DoNotDisturbManager.getInstance(context);
        if (dndManager.isActivated()) {
            dndManager.setActivated(false);
            dndManager.showActivationNotification(context);
        }
        AliasManager aliasManager = AliasManager.getInstance();
        if (aliasManager.isAliasEnabledAndSynced() && SphereManager.getInstance().getSphereByName("alias").isCached()) {
            aliasManager.setAliasEnabled(false);
        }
        UserSettingsManager userSettingsManager = UserSettingsManager.getInstance();
        if (userSettingsManager.isBlockNumbersNotInAddressBookForOutgoingCalls()) {
            userSettingsManager.setBlockNumbersNotInAddressBookForOutgoingCalls(false);
        }
    }

    public static Dialog2 showBlockCountryAndNumberDialog(final Context context, final String number, final String countryCode) {
        // The country code is wrapped in a one-element list before the dialog is built, so the
        // positive handler can pass it on.
        List<String> countryCodes = new ArrayList<>();
        countryCodes.add(countryCode);
        DialogBuilder dialogBuilder = new DialogBuilder(context);
        dialogBuilder.setMessage(R.string.end_call_screen_block_country_and_number);
        dialogBuilder.setNegativeButton(R.string.generic_popup_btn_NO, () -> {
            Analytics.getInstance().trackEvent(context, CoreTag.Event.COUNTRY_BLOCKED_AFTER_REPORT_NO);
        });
        // Yes blocks the number with the MANUAL cause and blocks the country, both in background
        // tasks with no result listener; No only records analytics.
        dialogBuilder.setPositiveButton(R.string.generic_popup_btn_YES, () -> {
            Analytics.getInstance().trackEvent(context, CoreTag.Event.COUNTRY_BLOCKED_AFTER_REPORT_YES);
            BlockingDialogs.blockNumber(context, number,BlockedHelper.BlockedCause.MANUAL, null);
            BlockingDialogs.updateCountryBlocks(context, countryCodes, null);
        });
        dialogBuilder.setCancelable(false);
        Dialog2 dialog = dialogBuilder.create();
        dialog.show();
        return dialog;
    }

}
