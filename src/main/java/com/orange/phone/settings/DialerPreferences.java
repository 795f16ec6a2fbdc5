/*
 * Typed, singleton access to the "TheDialler" preference store, mapping tutorial flags, analytics
 * flags, banner state, counters and timestamps to fixed keys with per-key defaults. init must run
 * before getInstance, which otherwise returns null. A few methods combine stored values with
 * rules. The call reminder tutorial is capped by a seen count, and the favorite-screen counter
 * fires a shared static callback when it reaches 15. The What's New icon expires 15 days after
 * first display. A pending permission request is resolved against the current overlay permission
 * and then cleared.
 */
package com.orange.phone.settings;

import android.content.Context;

import com.orange.incallui.overlaymode.OverlayModeManager;
import com.orange.phone.util.PermissionUtils;
import com.orange.phone.voicemail.VoiceMail2TextBannerManager$BannerStatus;

public class DialerPreferences extends PreferenceStore {
    /**
     * Static, so one callback is shared by every caller; it is invoked from
     * incrementFavoriteScreenCount and released by clearFavoriteScreenListener.
     */
    private static ActionCallback favoriteScreenListener;
    /**
     * Set once by init and never replaced.
     */
    private static DialerPreferences instance;

    private DialerPreferences(Context context) {
        super(context);
    }

    /**
     * These strings are the stored key names; renaming one makes values already saved under the
     * old name unreachable.
     */
    private static final String ANIMATION = "AnimationIsEnabled";
    private static final String FORCE_ENC_CALL_TIMEOUT = "ForceEnccallTiemout";
    private static final String FIRST_USE_STEP = "IsFirstUseDone";
    private static final String HAS_END_CALL_ANONYMOUS_BLOCKING_POPUP_BEEN_DISPLAYED = "HAS_END_CALL_ANONYMOUS_BLOCKING_POPUP_BEEN_DISPLAYED";
    private static final String RINGTONE_LISTENED = "RingtoneListened";
    private static final String SHOULD_DISPLAY_APP_UPDATE_BUBBLE_TUTORIAL = "SHOULD_DISPLAY_APP_UPDATE_BUBBLE_TUTORIAL";
    private static final String SHOULD_DISPLAY_CALL_REMINDER_TUTORIAL = "SHOULD_DISPLAY_CALL_REMINDER_TUTORIAL";
    private static final String SHOULD_DISPLAY_DIALPAD_LONG_PRESS_TUTORIAL = "SHOULD_DISPLAY_DIALPAD_LONG_PRESS_TUTORIAL";
    private static final String SHOULD_DISPLAY_EMERGENCY_TUTORIAL = "SHOULD_DISPLAY_EMERGENCY_TUTORIAL";
    private static final String SHOULD_DISPLAY_FAVORITE_CREATION_FROM_SUGGESTED_CONTACTS_TUTORIAL = "SHOULD_DISPLAY_FAVORITE_CREATION_FROM_SUGGESTED_CONTACTS_TUTORIAL";
    private static final String SHOULD_DISPLAY_WHATS_NEW_ICON = "SHOULD_DISPLAY_WHATS_NEW_ICON";
    private static final String SHOULD_GET_LAST_CALL_LOG_ADVANCED_INFO = "SHOULD_GET_LAST_CALL_LOG_ADVANCED_INFO";
    private static final String FIRST_LAUNCH_TIMESTAMP = "FIRST_LAUNCH_TIMESTAMP";
    private static final String SEEN_CALL_REMINDER_TUTORIAL_COUNT = "SEEN_CALL_REMINDER_TUTORIAL_COUNT";
    private static final String SHOULD_SEND_END_OF_FIRST_USE_ANALYTICS = "SHOULD_SEND_END_OF_FIRST_USE_ANALYTICS";
    private static final String SHOULD_SEND_FAVORITE_TUTORIAL_APPEARANCE_ANALYTICS = "SHOULD_SEND_FAVORITE_TUTORIAL_APPEARANCE_ANALYTICS";
    private static final String SHOULD_SEND_FAVORITES_ANALYTICS = "SHOULD_SEND_FAVORITES_ANALYTICS";
    private static final String SHORTCUTS_LANGUAGE = "SHORTCUTS_LANGUAGE";
    private static final String SWITCH_TO_FAVORITE_SCREEN_COUNT = "SWITCH_TO_FAVORITE_SCREEN_COUNT";
    private static final String VOICEMAIL_STACK_ENABLED = "VoicemailStackEnabled";
    private static final String VVM_BANNER_CLOSED = "VVM_BANNER_CLOSED";
    private static final String VVM_BANNER_STATUS = "VvmBannerStatus";
    private static final String SEWA_BANNER_CLOSED = "SEWA_BANNER_CLOSED";
    private static final String WHATS_NEW_ICON_FIRST_DISPLAYED_TIMESTAMP = "WHATS_NEW_ICON_FIRST_DISPLAYED_TIMESTAMP";
    private static final String SEWA_BANNER_FIRST_APPEARANCE_TIMESTAMP = "SEWA_BANNER_FIRST_APPEARANCE_TIMESTAMP";
    private static final String PENDING_PERMISSION_REQUEST = "pending_permission_request";
    /**
     * 7 days in milliseconds (7 × 86,400,000), used by isFirstLaunchOverAWeekAgo.
     */
    private static final long IS_FAVORITE_TIME_LIMIT_TRESHOLD = 604800000L;
    /**
     * 15 days in milliseconds (15 × 86,400,000), the lifetime of the What's New icon after its
     * first display.
     */
    private static final long WHATS_NEW_ICON_MAX_DISPLAYING_TIME = 1296000000L;
    /**
     * Switch count at which the favorite-screen callback fires and
     * isFavoriteScreenThresholdReached turns true.
     */
    private static final long FAVORITE_SCREEN_COUNT_LIMIT_TRESHOLD = 15L;
    /**
     * The call reminder tutorial is offered while fewer than this many showings have been counted.
     */
    private static final int CALL_REMINDER_THRESHOLD_COUNT = 5;

    /**
     * Returns null until init has been called.
     */
    public static DialerPreferences getInstance() {
        return instance;
    }

    /**
     * Synchronized so concurrent first calls create a single instance; later calls keep the first
     * context's store and ignore the new one.
     */
    public static synchronized void init(Context context) {
        if (instance == null) instance = new DialerPreferences(context);
    }

    @Override
    protected String getPrefsName() {
        return "TheDialler";
    }

    public boolean shouldSendEndOfFirstUseAnalytics() {
        return readBoolean(SHOULD_SEND_END_OF_FIRST_USE_ANALYTICS, true);
    }

    private int getCallReminderCount() {
        return readInteger(SEEN_CALL_REMINDER_TUTORIAL_COUNT, 0);
    }

    public boolean shouldSendFavoritesAnalytics() {
        return readBoolean(SHOULD_SEND_FAVORITES_ANALYTICS, true);
    }

    public boolean shouldSendFavoriteTutorialAppearanceAnalytics() {
        return readBoolean(SHOULD_SEND_FAVORITE_TUTORIAL_APPEARANCE_ANALYTICS, true);
    }

    public boolean isAllowAllPlugins() {
        return readBoolean("AllowAllPlugins", false);
    }

    public boolean isAnimationEnabled() {
        return readBoolean(ANIMATION, true);
    }

    public boolean isForceEnccallTimeout() {
        return readBoolean(FORCE_ENC_CALL_TIMEOUT, false);
    }

    /**
     * Defaults to true when the key has never been written.
     */
    public boolean isFirstUseDone() {
        return readBoolean(FIRST_USE_STEP, true);
    }

    public void setFirstUseDone(boolean value) {
        writeBoolean(FIRST_USE_STEP, value);
    }

    public void setRingtoneListened(boolean value) {
        writeBoolean(RINGTONE_LISTENED, value);
    }

    public void setShouldDisplayAppUpdateBubbleTutorial(boolean shouldDisplayAppUpdateBubbleTutorial) {
        writeBoolean(SHOULD_DISPLAY_APP_UPDATE_BUBBLE_TUTORIAL, shouldDisplayAppUpdateBubbleTutorial);
    }

    public void setShouldDisplayCallReminderTutorial(boolean shouldDisplayCallReminderTutorial) {
        writeBoolean(SHOULD_DISPLAY_CALL_REMINDER_TUTORIAL, shouldDisplayCallReminderTutorial);
    }

    public void setShouldDisplayDialpadLongPressTutorial(boolean shouldDisplayDialpadLongPressTutorial) {
        writeBoolean(SHOULD_DISPLAY_DIALPAD_LONG_PRESS_TUTORIAL, shouldDisplayDialpadLongPressTutorial);
    }

    public void setShouldDisplayEmergencyTutorial(boolean shouldDisplayEmergencyTutorial) {
        writeBoolean(SHOULD_DISPLAY_EMERGENCY_TUTORIAL, shouldDisplayEmergencyTutorial);
    }

    public boolean isRingtoneListened() {
        return readBoolean(RINGTONE_LISTENED, false);
    }

    public boolean isVvmBannerClosed() {
        return readBoolean(VVM_BANNER_CLOSED, false);
    }

    public void setShouldGetLastCallLogAdvancedInfo(boolean shouldGetLastCallLogAdvancedInfo) {
        writeBoolean(SHOULD_GET_LAST_CALL_LOG_ADVANCED_INFO, shouldGetLastCallLogAdvancedInfo);
    }

    public void onCallReminderTutorialShown() {
        // Read, add one, write back; after the fifth call the count is 5 and
        // shouldDisplayCallReminderTutorial returns false.
        writeInteger(SEEN_CALL_REMINDER_TUTORIAL_COUNT, getCallReminderCount() + 1);
    }

    public void setShouldSendFavoritesAnalytics(boolean shouldSendFavoritesAnalytics) {
        writeBoolean(SHOULD_SEND_FAVORITES_ANALYTICS, shouldSendFavoritesAnalytics);
    }

    public boolean isVoicemailStackEnabled() {
        return readBoolean(VOICEMAIL_STACK_ENABLED, false);
    }

    public void clearFavoriteScreenListener() {
        favoriteScreenListener = null;
    }

    public void clearPendingPermissionRequest() {
        writeString(PENDING_PERMISSION_REQUEST, null);
    }

    public void recordFirstLaunchTimestamp() {
        writeLong(FIRST_LAUNCH_TIMESTAMP, System.currentTimeMillis());
    }

    public boolean shouldDisplayAppUpdateBubbleTutorial() {
        return readBoolean(SHOULD_DISPLAY_APP_UPDATE_BUBBLE_TUTORIAL, true);
    }

    public boolean shouldDisplayCallReminderTutorial() {
        // Needs both the flag and the count: with the flag unset, a count of 4 gives true and a
        // count of 5 gives false.
        return readBoolean(SHOULD_DISPLAY_CALL_REMINDER_TUTORIAL, true) && getCallReminderCount() < CALL_REMINDER_THRESHOLD_COUNT;
    }

    public boolean shouldDisplayDialpadLongPressTutorial() {
        return readBoolean(SHOULD_DISPLAY_DIALPAD_LONG_PRESS_TUTORIAL, true);
    }

    public boolean shouldDisplayEmergencyTutorial() {
        return readBoolean(SHOULD_DISPLAY_EMERGENCY_TUTORIAL, true);
    }

    public boolean shouldDisplayFavoriteCreationFromSuggestedContactsTutorial() {
        // Unlike the other tutorial flags, this one defaults to false, so it shows only after
        // being set to true.
        return readBoolean(SHOULD_DISPLAY_FAVORITE_CREATION_FROM_SUGGESTED_CONTACTS_TUTORIAL, false);
    }

    public boolean shouldDisplayWhatsNewIcon() {
        return readBoolean(SHOULD_DISPLAY_WHATS_NEW_ICON, true);
    }

    public boolean shouldGetLastCallLogAdvancedInfo() {
        return readBoolean(SHOULD_GET_LAST_CALL_LOG_ADVANCED_INFO, true);
    }

    public void setFavoriteScreenListener(ActionCallback listener) {
        favoriteScreenListener = listener;
    }

    public boolean isSewaBannerClosed(String aliasComponentName) {
        // The key is the prefix plus the alias component name, so each alias keeps its own closed
        // flag.
        return readBoolean(SEWA_BANNER_CLOSED + aliasComponentName, false);
    }

    public String getShortcutsLanguage() {
        return readString(SHORTCUTS_LANGUAGE, null);
    }

    public long getSwitchToFavoriteScreenCount() {
        return readLong(SWITCH_TO_FAVORITE_SCREEN_COUNT, 0);
    }

    public VoiceMail2TextBannerManager$BannerStatus getVvmBannerStatus() {
        // Stored as an int; when unset, the default is NOT_SHOWN's value, which fromValue maps
        // back to a status.
        return VoiceMail2TextBannerManager$BannerStatus.fromValue(
                readInteger(VVM_BANNER_STATUS, VoiceMail2TextBannerManager$BannerStatus.NOT_SHOWN.getValue())
        );
    }

    public boolean isBlockAnonymousCallsDialogShown() {
        return readBoolean(HAS_END_CALL_ANONYMOUS_BLOCKING_POPUP_BEEN_DISPLAYED, false);
    }

    public void incrementFavoriteScreenCount() {
        // The new count is saved before the check, and the callback fires only when the count
        // equals 15 exactly, so only the step from 14 to 15 triggers it; later increments do not
        // fire again.
        long count = getSwitchToFavoriteScreenCount() + 1;
        writeLong(SWITCH_TO_FAVORITE_SCREEN_COUNT, count);
        if (favoriteScreenListener != null && count == FAVORITE_SCREEN_COUNT_LIMIT_TRESHOLD)
            favoriteScreenListener.invoke();
    }

    public void setShouldSendFavoriteTutorialAppearanceAnalytics(boolean shouldSendFavoriteTutorialAppearanceAnalytics) {
        writeBoolean(SHOULD_SEND_FAVORITE_TUTORIAL_APPEARANCE_ANALYTICS, shouldSendFavoriteTutorialAppearanceAnalytics);
    }

    public void setVvmBannerClosed(boolean closed) {
        writeBoolean(VVM_BANNER_CLOSED, closed);
    }

    public void setSewaBannerClosed(String aliasComponentName, boolean closed) {
        writeBoolean(SEWA_BANNER_CLOSED + aliasComponentName, closed);
    }

    public boolean isFavoriteScreenThresholdReached() {
        // Uses >= so counts past 15 still count as reached, unlike the exact match in
        // incrementFavoriteScreenCount.
        return getSwitchToFavoriteScreenCount() >= FAVORITE_SCREEN_COUNT_LIMIT_TRESHOLD;
    }

    public AppSettings.PermissionRequest getPendingPermissionRequest() {
        String value = readString(PENDING_PERMISSION_REQUEST, null);
        // Enum.valueOf throws IllegalArgumentException if the stored text names no constant; the
        // round trip with setPendingPermissionRequest holds while the enum's toString returns its
        // name.
        return value != null ? AppSettings.PermissionRequest.valueOf(value) : null;
    }

    public void setShortcutsLanguage(String value) {
        writeString(SHORTCUTS_LANGUAGE, value);
    }

    public void setShouldDisplayFavoriteCreationFromSuggestedContactsTutorial(boolean shouldDisplayFavoriteCreationFromSuggestedContactsTutorial) {
        writeBoolean(SHOULD_DISPLAY_FAVORITE_CREATION_FROM_SUGGESTED_CONTACTS_TUTORIAL, shouldDisplayFavoriteCreationFromSuggestedContactsTutorial);
    }

    public void setShouldDisplayWhatsNewIcon(boolean shouldDisplayWhatsNewIcon) {
        writeBoolean(SHOULD_DISPLAY_WHATS_NEW_ICON, shouldDisplayWhatsNewIcon);
    }

    public boolean isFirstLaunchOverAWeekAgo() {
        // A missing timestamp defaults to now, giving a difference of about 0 and so false; one
        // recorded 8 days ago gives 691,200,000 ≥ 604,800,000 and so true.
        return System.currentTimeMillis() - readLong(FIRST_LAUNCH_TIMESTAMP, System.currentTimeMillis()) >= IS_FAVORITE_TIME_LIMIT_TRESHOLD;
    }

    public void setShouldSendEndOfFirstUseAnalytics(boolean shouldSendEndOfFirstUseAnalytics) {
        writeBoolean(SHOULD_SEND_END_OF_FIRST_USE_ANALYTICS, shouldSendEndOfFirstUseAnalytics);
    }

    public void setSewaBannerFirstAppearanceTimestamp(String aliasComponentName, long timestamp) {
        writeLong(SEWA_BANNER_FIRST_APPEARANCE_TIMESTAMP + aliasComponentName, timestamp);
    }

    public long getSewaBannerFirstAppearanceTimestamp(String aliasComponentName) {
        // -1 marks that no first appearance has been recorded for this alias.
        return readLong(SEWA_BANNER_FIRST_APPEARANCE_TIMESTAMP + aliasComponentName, -1);
    }

    public void setVvmBannerStatus(VoiceMail2TextBannerManager$BannerStatus bannerStatus) {
        writeInteger(VVM_BANNER_STATUS, bannerStatus.getValue());
    }

    public void setBlockAnonymousCallsDialogShown(boolean value) {
        writeBoolean(HAS_END_CALL_ANONYMOUS_BLOCKING_POPUP_BEEN_DISPLAYED, value);
    }

    public void setPendingPermissionRequest(AppSettings.PermissionRequest request) {
        writeString(PENDING_PERMISSION_REQUEST, request.toString());
    }

    public void hideWhatsNewIconIfExpired(Context context) {
        // Nothing to do once the icon is already hidden.
        if (!shouldDisplayWhatsNewIcon()) return;

        final long whatNewIconFirstDisplayedTimestamp = getWhatsNewIconFirstDisplayedTimestamp();
        // -1 means the first display time was never recorded, so the icon stays with no expiry.
        if (whatNewIconFirstDisplayedTimestamp == -1) return;

        final long maximumWhatsNewIconDisplayedTimestamp = whatNewIconFirstDisplayedTimestamp + WHATS_NEW_ICON_MAX_DISPLAYING_TIME;
        // Strictly later than first display + 15 days: displayed first at time T, the icon is
        // hidden on the first call after T + 1,296,000,000 ms.
        if (System.currentTimeMillis() > maximumWhatsNewIconDisplayedTimestamp) {
            setShouldDisplayWhatsNewIcon(false);
        }
    }

    private long getWhatsNewIconFirstDisplayedTimestamp() {
        return readLong(WHATS_NEW_ICON_FIRST_DISPLAYED_TIMESTAMP, -1);
    }

    public void setWhatsNewIconFirstDisplayedTimestamp(long whatsNewIconFirstDisplayedTimestamp) {
        writeLong(WHATS_NEW_ICON_FIRST_DISPLAYED_TIMESTAMP, whatsNewIconFirstDisplayedTimestamp);
    }

    /**
     * Applies the current overlay permission to whichever feature asked for it, then clears the
     * request so it is handled once; request values without a case are cleared without action.
     */
    public void handlePendingPermissionRequest(Context context) {
        final AppSettings.PermissionRequest pendingRequest = getPendingPermissionRequest();
        if (pendingRequest == null) return;
        switch (pendingRequest) {
            case OverlayMode:
                OverlayModeManager.getInstance(context).setEnabled(PermissionUtils.canDrawOverlays(context));
                break;
            case FloatingCallButton:
                UserSettingsManager.getInstance().setFloatingCallButton(PermissionUtils.canDrawOverlays(context));
                break;
        }
        clearPendingPermissionRequest();
    }
}
