/*
 * Picks one banner for a container on the dialer's tabs and wires its buttons. showBanner removes
 * any current banner, then walks a fixed priority chain. The voicemail tab gets only its own
 * banner. Other tabs get, in order, the default-dialer prompt, the service banner and terms and
 * conditions. Then, only while notifications are on with high enough importance, come push
 * notification, tutorials, alias, roaming, companion and SewaBanner; otherwise a notifications-off
 * banner is shown. Each add method inflates straight into the container, and its dismiss handlers
 * call removeBanner, usually after recording the dismissal with the owning manager.
 */
package com.orange.phone;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import common.notification.helper.NotificationPermissionHelper;

import com.orange.companion.CompanionPlugin;
import com.orange.labs.dialler.R;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.analytics.pushCampaigns.PushNotification;
import com.orange.phone.analytics.pushCampaigns.PushNotificationsManager;
import com.orange.phone.banner.SewaBanner;
import com.orange.phone.business.alias.AliasManager;
import com.orange.phone.dialog.Dialog2;
import com.orange.phone.dialog.DialogBuilder;
import com.orange.phone.firstuse.DefaultOpeningScreenManager;
import com.orange.phone.firstuse.LaunchIconTutorial;
import com.orange.phone.firstuse.LaunchIconTutorialActivity;
import com.orange.phone.firstuse.SlideShowActivity;
import com.orange.phone.roaming.RoamingManager;
import com.orange.phone.settings.DefaultAppProblemManager;
import com.orange.phone.settings.DisplayOptionsSettingsActivity;
import com.orange.phone.settings.SendPhoneNumberPermissionManager;
import com.orange.phone.settings.multiservice.MultiServiceConfig;
import com.orange.phone.termsandconditions.TermsAndConditionsManager;
import com.orange.phone.util.ActivityHelper;
import com.orange.phone.util.AppHelper;
import com.orange.phone.util.NetworkUtils;
import com.orange.phone.voicemail.BannerStatusManager;

public class BannerHelper {

    /**
     * Tab rules: the voicemail tab shows only the BannerStatusManager banner or nothing. The
     * speed-dial tab can show only the default-dialer, terms, alias setup or notifications-off
     * banner, or nothing.
     */
    public static void showBanner(final Activity activity, LayoutInflater inflater, final ViewGroup bannerContainer, BannerManager.Tabulation currentTab) {
        // Several add methods set listeners on the value returned by inflate, which is the
        // container itself. Without this reset, a tap on a newly chosen banner could still run the
        // previous banner's handler.
        bannerContainer.setOnClickListener(null);
        AliasManager aliasManager = AliasManager.getInstance();
        // Removing first means each branch below adds to an emptied container, as long as the old
        // banner carries bannerId.
        removeBanner(bannerContainer);
        if (BannerManager.Tabulation.VOICE_MAIL == currentTab) {
            if (BannerStatusManager.shouldShowBanner(activity)) {
                BannerStatusManager.getInstance().inflateBanner(activity, inflater, bannerContainer);
            }
        } else if (AppHelper.isNotDefaultDialer(activity)) {
            addDefaultPhoneAppHeader(activity, inflater, bannerContainer);
        } else if (!(BannerManager.Tabulation.SPEED_DIAL == currentTab) && TermsAndConditionsManager.getInstance().shouldShowLaterBanner()) {
            addAvailableServiceHeader(activity, inflater, bannerContainer);
        } else if (TermsAndConditionsManager.getInstance().shouldShowBanner(activity)) {
            addTermsAndConditionsHeader(activity, inflater, bannerContainer);
        } else if (!NotificationPermissionHelper.areNotificationsDisabled(activity) && NotificationPermissionHelper.isImportanceHighEnough(activity)) {

            if (!(BannerManager.Tabulation.SPEED_DIAL == currentTab) && hasPushNotification(activity)) {
                addPushNotificationHeader(activity, inflater, bannerContainer);
            } else if (!(BannerManager.Tabulation.SPEED_DIAL == currentTab) && shouldShowLaunchIconTutorial(activity)) {
                addLaunchIconTutorialHeader(activity, inflater, bannerContainer);
            } else if (!(BannerManager.Tabulation.SPEED_DIAL == currentTab) && shouldShowDefaultOpeningScreen(activity)) {
                addDefaultOpeningScreenHeader(activity, inflater, bannerContainer);
            } else if (aliasManager.isAliasAvailable(activity)) {
                aliasManager.inflateSetupView(activity, inflater, bannerContainer);
            } else if (!(BannerManager.Tabulation.SPEED_DIAL == currentTab) && aliasManager.updateAliasDialerStateFromPrefs()) {
                aliasManager.inflateRedirectView(activity, inflater, bannerContainer);
            } else if (!(BannerManager.Tabulation.SPEED_DIAL == currentTab) && shouldShowRoamingWarning(activity)) {
                addRoamingWarningHeader(activity, inflater, bannerContainer);
            } else if (!(BannerManager.Tabulation.SPEED_DIAL == currentTab) && CompanionPlugin.getBannerPlugin() != null) {
                CompanionPlugin plugin = CompanionPlugin.getBannerPlugin();
                String message = "show companion app banner for " + plugin.getBannerTitle();
                addCompanionAppHeader(activity, inflater, bannerContainer, plugin);
            } else if (!(BannerManager.Tabulation.SPEED_DIAL == currentTab) && SewaBanner.shouldShowBanner(activity)) {
                SewaBanner.addBanner(activity, inflater, bannerContainer);
            }
        } else {
            addNotificationsDeactivatedHeader(activity, inflater, bannerContainer);
        }
    }

    /**
     * Shows a dialog asking for default dialer app
     */
    public static Dialog2 showDefaultAppsDialog(final Activity activity) {
        // The positive button opens the system default-apps settings through
        // startActivityForResult with request code 5049, so the outcome returns to that activity's
        // onActivityResult. The dialog is returned already shown, so the caller can keep it or
        // dismiss it.
        DialogBuilder dialogBuilder = new DialogBuilder(activity);
        dialogBuilder.setTitle(activity.getString(R.string.permission_default_app_from_banner_popup_title,
                activity.getString(R.string.app_alternative_name)));
        dialogBuilder.setMessage(R.string.permission_default_app_from_banner_popup_summary);
        dialogBuilder.setPositiveButton(R.string.permission_default_app_popup_go_to_settings_btn, () -> activity.startActivityForResult(new Intent(Settings.ACTION_MANAGE_DEFAULT_APPS_SETTINGS), 5049));

        Dialog2 dialog = dialogBuilder.create();
        dialog.show();
        return dialog;
    }

    /**
     * Reached from showBanner only after hasPushNotification returned true. Every button path
     * removes the notification from PushNotificationsManager and the banner from the container.
     */
    private static void addPushNotificationHeader(final Context context, LayoutInflater inflater, final ViewGroup bannerContainer) {
        // When a root is given, inflate attaches the layout and returns the container, so each
        // header lookup here and in the other add methods searches the whole container.
        View header = inflater.inflate(R.layout.od_push_notif_header_layout, bannerContainer);
        TextView title = (TextView) header.findViewById(R.id.push_notif_title);
        TextView text = (TextView) header.findViewById(R.id.push_notif_text);
        TextView laterBtn = (TextView) header.findViewById(R.id.pushNotif_later_btn);
        TextView okBtn = (TextView) header.findViewById(R.id.pushNotif_ok_btn);
        TextView discoverBtn = (TextView) header.findViewById(R.id.pushNotif_discover_btn);
        LinearLayout layoutOneButton = (LinearLayout) header.findViewById(R.id.pushNotif_one_button);
        LinearLayout layoutTwoButtons = (LinearLayout) header.findViewById(R.id.pushNotif_two_button);

        PushNotificationsManager pushNotificationsManager = PushNotificationsManager.getInstance(context);

        PushNotification pushNotif = pushNotificationsManager.getPushNotification(context);
        String pushNotifTitle = pushNotif.getTitle();
        String pushNotifText = pushNotif.getText();

        title.setText(pushNotifTitle);
        text.setText(pushNotifText);

        String link = pushNotif.getLink();

        if (link != null) {
            String scheme = Uri.parse(link).getScheme();

            int prefixIdx = link.indexOf("//");
            if (prefixIdx != -1)
            {
                link = link.substring("//".length() + prefixIdx);
            }

            // A null intent means no deep link could be built, so only a single dismiss button is
            // offered.
            final Intent deepLinkIntent =  DeepLinkReceiverActivity.
                    createDeepLinkIntent(context, Intent.ACTION_VIEW, scheme, link);

            if (null != deepLinkIntent)
            {
                layoutTwoButtons.setVisibility(View.VISIBLE);
                layoutOneButton.setVisibility(View.GONE);
                // Discover drops the banner and the notification before launching the deep-link
                // intent through ActivityHelper.
                discoverBtn.setOnClickListener(v -> {
                    removeBanner(bannerContainer);
                    PushNotificationsManager.getInstance(context).removePushNotification(context);
                    ActivityHelper.startActivitySafe(context, deepLinkIntent);
                });
            } else {
                laterBtn.setText(context.getString(R.string.btn_ok));
                layoutTwoButtons.setVisibility(View.GONE);
                layoutOneButton.setVisibility(View.VISIBLE);
                okBtn.setOnClickListener(v -> {
                    PushNotificationsManager.getInstance(context).removePushNotification(context);
                    removeBanner(bannerContainer);

                });
            }

            // The later button is wired in both link cases, and like OK it only discards the
            // notification and the banner.
            laterBtn.setOnClickListener(v -> {
                PushNotificationsManager.getInstance(context).removePushNotification(context);
                removeBanner(bannerContainer);
            });
        } else {
            // With no link at all, only the one-button layout is made visible and OK dismisses.
            layoutOneButton.setVisibility(View.VISIBLE);
            okBtn.setOnClickListener(v -> {
                PushNotificationsManager.getInstance(context).removePushNotification(context);
                removeBanner(bannerContainer);
            });
        }
    }

    /**
     * Reached when notifications are off or their importance is too low. notificationsDeactivated
     * is read once, here, to pick both texts and what a tap opens: the app's notification settings
     * when notifications are off, otherwise the channel settings.
     */
    private static void addNotificationsDeactivatedHeader(final Context context, LayoutInflater inflater, final ViewGroup bannerContainer) {
        View header = inflater.inflate(R.layout.od_notifications_deactivated_header_layout, bannerContainer);

        TextView textTitle01 = (TextView) header.findViewById(R.id.notifications_deactivated_title_01);
        TextView textActionDesc = (TextView) header.findViewById(R.id.notifications_deactivated_action_text);

        final boolean notificationsDeactivated = NotificationPermissionHelper.areNotificationsDisabled(context);

        int title1String = notificationsDeactivated ? R.string.notifications_deactivated_01 : R.string.notifications_not_important_enough_01;
        textTitle01.setText(context.getString(title1String, context.getString(R.string.app_alternative_name)));

        int actionDescString = notificationsDeactivated ? R.string.notifications_deactivated_02 : R.string.notifications_not_important_enough_02;
        textActionDesc.setText(context.getString(actionDescString));

        header.findViewById(R.id.od_notifications_deactivated_header_layout).setOnClickListener(v -> {
            if (notificationsDeactivated) {
                NotificationPermissionHelper.openNotificationSettings(context);
            } else {
                NotificationPermissionHelper.openChannelSettings(context);
            }
        });
    }

    private static void addRoamingWarningHeader(final Context context, LayoutInflater inflater, final ViewGroup bannerContainer) {
        View header = inflater.inflate(R.layout.od_roaming_cellular_warning_header_layout, bannerContainer);
        View closeBtn = header.findViewById(R.id.close_button);
        // Closing removes the banner and records the dismissal through
        // RoamingManager.setWarningDismissed(true).
        closeBtn.setOnClickListener(v -> {
            removeBanner(bannerContainer);
            RoamingManager.getInstance(context).setWarningDismissed(true);
        });
    }

    private static void addLaunchIconTutorialHeader(final Context context, LayoutInflater inflater, final ViewGroup bannerContainer) {
        View header = inflater.inflate(R.layout.od_launch_icon_tutorial_header_layout, bannerContainer);
        View discoverBtn = header.findViewById(R.id.launchIconTutorial_discover_btn);
        View laterBtn = header.findViewById(R.id.launchIconTutorial_later_btn);
        // One listener serves both the container and the discover button. A tap anywhere on the
        // banner therefore dismisses it and opens LaunchIconTutorialActivity.
        View.OnClickListener listener = v -> {
            removeBanner(bannerContainer);
            Analytics.getInstance().trackEvent(context, CoreTag.Event.REPLACE_LAUNCH_ICON_TUTORIAL);
            LaunchIconTutorial.getInstance(context.getApplicationContext()).dismissBanner();
            Intent i = new Intent(context, LaunchIconTutorialActivity.class);
            context.startActivity(i);
        };
        header.setOnClickListener(listener);
        discoverBtn.setOnClickListener(listener);

        // Later dismisses the banner too, but opens nothing and logs a different event.
        laterBtn.setOnClickListener(v -> {
            removeBanner(bannerContainer);
            LaunchIconTutorial.getInstance(context.getApplicationContext()).dismissBanner();
            Analytics.getInstance().trackEvent(context, CoreTag.Event.CLOSE_BANNER_LAUNCH_ICON_TUTO);
        });
    }

    private static void addTermsAndConditionsHeader(final Context context, LayoutInflater inflater, final ViewGroup bannerContainer) {
        View header = inflater.inflate(R.layout.od_terms_and_conditions_header_layout, bannerContainer);
        View dismissButton = header.findViewById(R.id.terms_and_conditions_dismiss);
        // The dismiss button appears only once the later limit is reached; before that, the banner
        // can only be tapped to open the popup.
        if (TermsAndConditionsManager.getInstance().hasReachedLaterLimit()) {
            dismissButton.setVisibility(View.VISIBLE);
            dismissButton.setOnClickListener(v -> {
                TermsAndConditionsManager.getInstance().dismissBanner();
                removeBanner(bannerContainer);
                // The instanceof check lets this work from any context, refreshing favorites only
                // when the host is DialtactsActivity.
                if (context instanceof DialtactsActivity) {
                    ((DialtactsActivity)context).refreshFavoritesList();
                }
            });
        }
        View termsAndConditionsButton = header.findViewById(R.id.od_terms_and_conditions_header_layout);
        // Tapping the banner removes it and shows the terms popup without calling dismissBanner.
        termsAndConditionsButton.setOnClickListener(v -> {
            removeBanner(bannerContainer);
            Analytics.getInstance().trackEvent(context, CoreTag.Event.TERMS_AND_CONDITIONS_BANNER_SHOW_POPUP);
            TermsAndConditionsManager.getInstance().showPopup(context);
        });
    }

    private static void addDefaultOpeningScreenHeader(final Context context, LayoutInflater inflater, final ViewGroup bannerContainer) {
        View header = inflater.inflate(R.layout.od_default_opening_screen_tutorial_header_layout, bannerContainer);
        // header is the container here, so this clears its click listener and only the two buttons
        // react.
        header.setOnClickListener(null);
        View modifyBtn = header.findViewById(R.id.defaultOpeningScreenTutorial_modify_btn);
        // Modify and close both remove the banner and call setBannerClosed(true); only modify
        // opens the display options screen.
        modifyBtn.setOnClickListener(v -> {
            // The start screen is chosen on the display options screen.
            context.startActivity(new Intent(context, DisplayOptionsSettingsActivity.class));
            removeBanner(bannerContainer);
            DefaultOpeningScreenManager.getInstance(context).setBannerClosed(true);
            Analytics.getInstance().trackEvent(context, CoreTag.Event.SET_DEFAULT_OPENING_SCREEN_BANNER_MODIFY);
        });

        View closeBtn = header.findViewById(R.id.defaultOpeningScreenTutorial_close_btn);
        closeBtn.setOnClickListener(v -> {
            removeBanner(bannerContainer);
            DefaultOpeningScreenManager.getInstance(context).setBannerClosed(true);
            Analytics.getInstance().trackEvent(context, CoreTag.Event.SET_DEFAULT_OPENING_SCREEN_BANNER_CLOSE);
        });
    }

    private static boolean shouldShowRoamingWarning(Context context) {
        // Both must hold: NetworkUtils must report that the app is not the default dialer, and
        // RoamingManager must ask for the warning.
        return !NetworkUtils.isDefaultDialer(context) && RoamingManager.getInstance(context).shouldShowWarning(context);
    }

    private static boolean hasPushNotification(Context context) {
        return PushNotificationsManager.getInstance(context).hasNewPushNotification(context);
    }

    private static boolean shouldShowDefaultOpeningScreen(Context context) {
        DefaultOpeningScreenManager manager = DefaultOpeningScreenManager.getInstance(context);
        // Shown only while the banner is enabled and has not been marked closed.
        return manager.isBannerEnabled() && !manager.hasBannerBeenClosed();
    }

    private static boolean shouldShowLaunchIconTutorial(Context context) {
        // All three must hold, so without a network connection, or when running as a system app,
        // the tutorial banner is skipped for the next candidate.
        return LaunchIconTutorial.getInstance(context).shouldShowBanner()
                && NetworkUtils.isNetworkConnected(context)
                && !VersionMigration.isSystemApp(context);
    }

    /**
     * Precondition: context must be a DialtactsActivity, because the cast runs when the banner is
     * added, not on click. inflate returns the container, so the whole container becomes the tap
     * target.
     */
    private static void addDefaultPhoneAppHeader(final Activity context, LayoutInflater layoutInflater, final ViewGroup headerContainer) {
        final DialtactsActivity activity = (DialtactsActivity)context;
        layoutInflater.inflate(R.layout.od_default_phone_app_header_layout, headerContainer).setOnClickListener(v -> {
            //first ensure that phone number sending is accepted for multi-services
            if (!SendPhoneNumberPermissionManager.getInstance(context).hasPermission()) {
                activity.setShowCorrespondentPopup(true);
            }
            // The click is recorded before the default-dialer request is started, and the request
            // follows whether or not the phone number permission was granted.
            DefaultAppProblemManager.getInstance(context).setDefaultAppBannerClicked(true);
            Analytics.getInstance().trackEvent(context, CoreTag.Event.CALL_LOG_BANNER_CLICK_DEFAULT_APP);
            requestDefaultPhoneApp(context);
        });
    }

    private static void addAvailableServiceHeader (final Context context, LayoutInflater inflater, final ViewGroup bannerContainer) {
        View header = inflater.inflate(R.layout.od_available_service_header_layout, bannerContainer);
        View availableServiceBtn = header.findViewById(R.id.od_available_service_header_layout);
        // Marks the banner dismissed in MultiServiceConfig and opens SlideShowActivity flagged as
        // coming from the call log. This handler does not remove the view, which stays until
        // showBanner runs again.
        availableServiceBtn.setOnClickListener(v -> {
            // User clic
            MultiServiceConfig.getInstance().setBannerDismissed(true);
            final Intent intent = new Intent(context, SlideShowActivity.class);
            intent.putExtra("EXTRA_COMING_FROM_CALL_LOG", true);
            context.startActivity(intent);
        });
    }

    private static void addCompanionAppHeader(final Context context, final LayoutInflater inflater, final ViewGroup bannerContainer, final CompanionPlugin plugin) {
        View header = inflater.inflate(R.layout.od_companion_app_header_layout, bannerContainer);
        ((TextView)header.findViewById(R.id.companion_app_title)).setText(plugin.getBannerTitle());
        ((TextView)header.findViewById(R.id.companion_app_summary)).setText(plugin.getBannerSummary());
        TextView action = (TextView) header.findViewById(R.id.companion_app_btn);
        // TextUtils.isEmpty is true for both null and "", so either hides the whole button
        // container.
        if (TextUtils.isEmpty(plugin.getBannerButton())) {
            header.findViewById(R.id.companion_app_btn_container).setVisibility(View.GONE);
        } else {
            action.setText(plugin.getBannerButton());
        }
        View dismiss = header.findViewById(R.id.companion_app_dismiss);
        // The dismiss listener below is attached either way, but a GONE view takes no taps, so
        // only dismissible plugins can be dismissed here.
        if (plugin.isDismissible()) {
            dismiss.setVisibility(View.VISIBLE);
        } else {
            dismiss.setVisibility(View.GONE);
        }

        dismiss.setOnClickListener(v -> {
            plugin.dismissBanner(context);
            removeBanner(bannerContainer);
        });

        // Both the button and the whole container launch the plugin's target, and launching leaves
        // the banner in place.
        action.setOnClickListener(v -> plugin.launchBanner(context));

        header.setOnClickListener(v -> plugin.launchBanner(context));
    }

    public static void removeBanner(ViewGroup bannerContainer) {
        // Acts only if some view with bannerId exists anywhere in the container's tree. It then
        // removes child 0 alone, so a banner must be the container's first child to be removed.
        if (bannerContainer.findViewById(R.id.bannerId) != null) {
            View child = bannerContainer.getChildAt(0);
            if (child != null) {
                bannerContainer.removeView(child);
            }
        }
    }

    public static void requestDefaultPhoneApp(Activity activity){
        // Delegates with the fixed value 5048, while showDefaultAppsDialog uses 5049.
        ActivityHelper.requestDefaultDialer(activity, 5048);
    }
}
