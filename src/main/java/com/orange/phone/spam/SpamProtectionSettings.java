/*
 * Keeps the spam-protection banner settings in the SpamProtection preference store and works out
 * the protection mode from service configuration, dialler role, permissions, network state and the
 * offline top-spam list. getMode returns DISABLED, returns DEACTIVATED_BY_USER when
 * getDeactivationReason finds a blocker, and otherwise returns an online or offline mode.
 * shouldShowBanner, updateBanner and updateMenuItems each call getMode on every use. updateBanner
 * writes the last-shown timestamp that shouldShowBanner later compares with the threshold, which
 * is how the banner is throttled. One process-wide instance caches the values read at
 * construction.
 */
package com.orange.phone.spam;

import android.content.Context;
import android.view.MenuItem;
import android.view.View;

import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.database.TopSpamListTable;
import com.orange.phone.settings.PreferenceStore;
import com.orange.phone.settings.SendPhoneNumberPermissionManager;
import com.orange.phone.settings.UserSettingsManager;
import com.orange.phone.settings.multiservice.MultiServiceConfig;
import com.orange.phone.spam.topspamlist.TopSpamListPrefs;
import com.orange.phone.util.AppHelper;
import com.orange.phone.util.DeviceUtil;
import com.orange.phone.util.NetworkUtils;
import com.orange.phone.widget.FabAnimator;
import com.orange.phone.widget.snackbar.SnackbarManager;

public class SpamProtectionSettings extends PreferenceStore {

    private static final String SETTINGS_NAME = "SpamProtection";
    private static final String PERMANENT_DISPLAY_DURATION_KEY = "PermanentDisplayDuration";
    private static final String TRANSIENT_DISPLAY_DURATION_KEY = "TransientDisplayDuration";
    private static final String LAST_SNACKBAR_SHOWN_TIMESTAMP_KEY = "LastSnackbarShownTimestamp";
    private static final String SHOWN_TIME_THRESHOLD_KEY = "ShownTimeThreshold";
    private static final String SEND_TAG_FOR_FIRST_ACTIVATION_KEY = "SendTagForFirstActivation";

    /**
     * Cached copies of stored values. The duration getters re-read storage, while the timestamp
     * and threshold getters return the cache.
     */
    private int transientDisplayDuration;
    private int permanentDisplayDuration;
    private long lastSnackbarShownTimestamp;
    private long shownTimeThreshold;

    private boolean sendTagForFirstActivation;

    private static SpamProtectionSettings instance;

    private SpamProtectionSettings(Context context) {
        super(context);

        // Defaults when nothing is stored: transient duration 4000, permanent duration -2,
        // timestamp 0, and threshold 24*60*60*1000 = 86,400,000 ms, which is one day.
        transientDisplayDuration = readInteger(TRANSIENT_DISPLAY_DURATION_KEY, 4000);
        permanentDisplayDuration = readInteger(PERMANENT_DISPLAY_DURATION_KEY, -2);
        lastSnackbarShownTimestamp = readLong(LAST_SNACKBAR_SHOWN_TIMESTAMP_KEY, 0);
        shownTimeThreshold = readLong(SHOWN_TIME_THRESHOLD_KEY, 24 * 60 * 60 * 1000);
        sendTagForFirstActivation = readBoolean(SEND_TAG_FOR_FIRST_ACTIVATION_KEY, false);
    }

    public long getLastSnackbarShownTimestamp() {
        return lastSnackbarShownTimestamp;
    }

    public long getShownTimeThreshold() {
        return shownTimeThreshold;
    }

    /**
     * With a stored time of 0, the elapsed time in shouldShowBanner equals the current clock,
     * which is far above the threshold. The next check in an activated mode therefore shows the
     * banner.
     */
    public void resetSnackbarTimer() {
        setLastSnackbarShownTimestamp(0);
    }

    /**
     * Re-reads storage on each call and refreshes the cached field that getDisplayDuration uses.
     * The value is -2 when nothing is stored.
     */
    public int getPermanentDisplayDuration() {
        permanentDisplayDuration = readInteger(PERMANENT_DISPLAY_DURATION_KEY, -2);
        return permanentDisplayDuration;
    }

    public int getTransientDisplayDuration() {
        transientDisplayDuration = readInteger(TRANSIENT_DISPLAY_DURATION_KEY, 4000);
        return transientDisplayDuration;
    }

    /**
     * Each setter writes storage first and then the cache, keeping the two equal.
     */
    public void setPermanentDisplayDuration(int permanentDisplayDuration) {
        writeInteger(PERMANENT_DISPLAY_DURATION_KEY, permanentDisplayDuration);
        this.permanentDisplayDuration = permanentDisplayDuration;
    }

    public void setShownTimeThreshold(long shownTimeThreshold) {
        writeLong(SHOWN_TIME_THRESHOLD_KEY, shownTimeThreshold);
        this.shownTimeThreshold = shownTimeThreshold;
    }

    public void setTransientDisplayDuration(int transientDisplayDuration) {
        writeInteger(TRANSIENT_DISPLAY_DURATION_KEY, transientDisplayDuration);
        this.transientDisplayDuration = transientDisplayDuration;
    }

    private void setLastSnackbarShownTimestamp(long lastSnackbarShownTimestamp) {
        writeLong(LAST_SNACKBAR_SHOWN_TIMESTAMP_KEY, lastSnackbarShownTimestamp);
        this.lastSnackbarShownTimestamp = lastSnackbarShownTimestamp;
    }

    /**
     * True for both activated modes; every other mode, DISABLED included, counts as not activated.
     */
    static boolean isActivated(SpamProtectionManager.MODE mode) {
        return SpamProtectionManager.MODE.ACTIVATED_ONLINE == mode || SpamProtectionManager.MODE.ACTIVATED_OFFLINE == mode;
    }

    static boolean isOffline(SpamProtectionManager.MODE mode) {
        return SpamProtectionManager.MODE.ACTIVATED_OFFLINE == mode;
    }

    static boolean isOnline(SpamProtectionManager.MODE mode) {
        return SpamProtectionManager.MODE.ACTIVATED_ONLINE == mode;
    }

    /**
     * Checks blockers in a fixed order and returns the first one found, or null when there is
     * none. The order is: not the default dialler, overlay mode off on listed device models,
     * service deactivated by the user, the terms condition, and no permission to send numbers.
     * When several apply, this order decides which reason is reported.
     */
    public SpamProtectionManager.DEACTIVATION_REASON getDeactivationReason(Context context) {
        if (AppHelper.isNotDefaultDialer(context)) {
            return SpamProtectionManager.DEACTIVATION_REASON.NOT_DEFAULT_DIALLER;
        }
        if (DeviceUtil.isInModelList(context)) {
            UserSettingsManager userSettingsManager = UserSettingsManager.getInstance();
            if (!userSettingsManager.isOverlayModeActivated()) {
                return SpamProtectionManager.DEACTIVATION_REASON.OVERLAY_NOT_ACTIVATED;
            }
        }
        if (MultiServiceConfig.getInstance().antispamService.isUserDeactivated()) {
            return SpamProtectionManager.DEACTIVATION_REASON.SERVICES_DISABLED_BY_USER;
        }
        if (MultiServiceConfig.getInstance().antispamService.isCguDeactivated() || MultiServiceConfig.getInstance().antispamService.isAvailable()) {
            return SpamProtectionManager.DEACTIVATION_REASON.TERMS_AND_CONDITIONS_NOT_ACCEPTED;
        }
        if (!SendPhoneNumberPermissionManager.getInstance(context).hasPermission()) {
            return SpamProtectionManager.DEACTIVATION_REASON.CANNOT_SEND_NUMBERS;
        }
        return null;
    }

    /**
     * Only the first caller's context is used, and its application context is the one kept.
     */
    public static SpamProtectionSettings getInstance(Context context) {
        if (instance == null) {
            // this must be initialised only with application context to avoid memory leaks
            instance = new SpamProtectionSettings(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * In an activated mode the banner shows only when more than the threshold has passed since the
     * last display. With the default threshold, a display 25 hours ago gives 90,000,000 >
     * 86,400,000, so true; 23 hours gives false. Both deactivated modes always show it, while
     * DISABLED or a banner switched off in user settings never does.
     */
    public boolean shouldShowBanner(Context context) {
        boolean shouldShow = false;
        if (UserSettingsManager.getInstance().isAntispamBannerDisplayed()) {
            SpamProtectionManager.MODE mode = getMode(context);
            if (mode != SpamProtectionManager.MODE.DISABLED) {
                if (isActivated(mode)) {
                    long lastDisplay = System.currentTimeMillis() - getLastSnackbarShownTimestamp();
                    if (lastDisplay > getShownTimeThreshold()) {
                        shouldShow = true;
                    }
                } else if (SpamProtectionManager.MODE.DEACTIVATED_BY_USER == mode) {
                    shouldShow = true;
                } else if (SpamProtectionManager.MODE.DEACTIVATED_OFFLINE == mode) {
                    shouldShow = true;
                }
            }
        }
        return shouldShow;
    }

    /**
     * Service disabling wins, then any deactivation reason. Online mode is chosen when mobile data
     * is off and a network is connected. Otherwise offline activation needs the top-spam list
     * enabled and non-empty, failing which the mode is DEACTIVATED_OFFLINE. Each call queries
     * preferences and device state and counts the table.
     */
    public SpamProtectionManager.MODE getMode(Context context) {
        if (MultiServiceConfig.getInstance().antispamService.isDisabled()) {
            return SpamProtectionManager.MODE.DISABLED;
        } else if (getDeactivationReason(context) != null) {
            return SpamProtectionManager.MODE.DEACTIVATED_BY_USER;
        }
        if (!DeviceUtil.isMobileDataEnabled(context) && NetworkUtils.isNetworkConnected(context)) {
            return SpamProtectionManager.MODE.ACTIVATED_ONLINE;
        } else if (!TopSpamListPrefs.getInstance().isEnabled() || TopSpamListTable.count(context) == 0) {
            return SpamProtectionManager.MODE.DEACTIVATED_OFFLINE;
        }
        return SpamProtectionManager.MODE.ACTIVATED_OFFLINE;
    }

    public void updateBanner(final View container, FabAnimator fabAnimator) {
        SpamProtectionManager.MODE mode = getMode(container.getContext());
        // Deactivated modes store 0, so if the mode later becomes activated the elapsed time
        // exceeds the threshold and the banner appears at once. Activated modes store the current
        // time, which starts a new wait.
        setLastSnackbarShownTimestamp((mode == SpamProtectionManager.MODE.DEACTIVATED_BY_USER || mode == SpamProtectionManager.MODE.DEACTIVATED_OFFLINE)?
                0:
                System.currentTimeMillis());
        boolean isOnline = mode == SpamProtectionManager.MODE.ACTIVATED_ONLINE;
        boolean isOffline = mode == SpamProtectionManager.MODE.ACTIVATED_OFFLINE;
        SnackbarManager.showSpamProtectionStatus(container, fabAnimator, isOnline, isOffline, getDisplayDuration(mode));
        // The first-activation event is sent only in online mode. The flag is cleared and saved
        // right after, so later banners do not send it again.
        if (sendTagForFirstActivation && isOnline) {
            Analytics.getInstance().trackEvent(container.getContext(), CoreTag.Event.ANTISPAM_BANNER_FIRST_ACTIVATION);
            setSendTagForFirstActivation(false);
        }
    }

    /**
     * Shows exactly one of the two items: the first when protection is activated, the second
     * otherwise. In DISABLED mode both items keep whatever visibility they already had.
     */
    public void updateMenuItems(Context context, MenuItem itemDeactivated, MenuItem itemDesactivate) {
        SpamProtectionManager.MODE mode = getMode(context);
        if (mode == SpamProtectionManager.MODE.DISABLED) {
            return;
        }
        if (isActivated(mode)) {
            itemDeactivated.setVisible(true);
            itemDesactivate.setVisible(false);
        } else {
            itemDeactivated.setVisible(false);
            itemDesactivate.setVisible(true);
        }
    }

    @Override
    protected String getPrefsName() {
        return SETTINGS_NAME;
    }

    /**
     * Activated modes get the transient duration and every other mode the permanent one, read from
     * the cached fields.
     */
    private int getDisplayDuration(SpamProtectionManager.MODE mode) {
        switch(mode) {
            case ACTIVATED_ONLINE:
            case ACTIVATED_OFFLINE:
                return transientDisplayDuration;
            default:
                return permanentDisplayDuration;
        }
    }

    /**
     * Setting true arms the one-time event in updateBanner, which sets it back to false after
     * sending.
     */
    public void setSendTagForFirstActivation(boolean sendTagForFirstActivation) {
        this.sendTagForFirstActivation = sendTagForFirstActivation;
        writeBoolean(SEND_TAG_FOR_FIRST_ACTIVATION_KEY, sendTagForFirstActivation);
    }
}
