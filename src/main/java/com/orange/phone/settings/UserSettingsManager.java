/*
 * Keeps the app's user settings in the default SharedPreferences behind a single process-wide
 * instance, which initialize creates and getInstance returns. Boolean flags are read and written
 * through CachedBooleanPreference, and flags that have register methods pass the shared
 * preferenceListener. Enum choices go through the per-type cache helpers. Quick responses,
 * voicemails and contact visibility are stored as indexed or suffixed keys. If the user was locked
 * when the instance was built, preferences stays null, and methods that use it directly return
 * defaults or do nothing.
 */
package com.orange.phone.settings;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.Pair;

import com.orange.labs.dialler.R;
import com.orange.phone.contact.RawContactAccount;
import com.orange.phone.messageslist.MessageItem;
import com.orange.phone.settings.voicemail.VoicemailItem;
import com.orange.phone.util.UserUnlockUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class to get user parameter
 */
public class UserSettingsManager {

    static final String TAG = "a0";

    /**
     * Set once by initialize; getInstance returns null until initialize has run.
     */
    private static UserSettingsManager instance;
    /**
     * Null when the user was locked at construction. Every method here that calls it directly
     * checks for null first, while the CachedBooleanPreference and cache helpers receive it
     * unchecked.
     */
    private final SharedPreferences preferences;
    /**
     * Fallback passed to StartScreenCache.load when nothing is stored under start_screen_choice.
     */
    private static final UserSettings.StartScreenChoice defaultStartScreenChoice =
            UserSettings.StartScreenChoice.FAVORITES;
    private static final UserSettings.IncomingCallDisplayChoice defaultIncomingCallDisplayChoice =
            UserSettings.IncomingCallDisplayChoice.FULL_SCREEN;

    /**
     * Returned by getFavoritesDisplayMode when preferences is null, and its int value is the
     * default for the stored favorites_display_mode.
     */
    private static final UserSettings.FavoriteDisplayMode defaultFavoriteDisplaySize =
            UserSettings.FavoriteDisplayMode.MEDIUM;
    private static final UserSettings.DefaultOutgoingPhoneAccount defaultOutgoingPhoneAccount =
            UserSettings.DefaultOutgoingPhoneAccount.NO_AUTO_SELECTION;

    /**
     * Single callback set by setListener; in this class only setVoicemailDisplayed notifies it.
     */
    private PrefChangeCallback listener;
    /**
     * Forwarder built around this manager. It is handed to CachedBooleanPreference for flags that
     * have register methods and to every write made through setPreference.
     */
    private SettingChangeListener preferenceListener = new PrefChangeForwarder(this);

    /**
     * Maps each registered callback to the one key it watches; since the callback is the map key,
     * registering it again replaces its previous key.
     */
    HashMap listenerKeys = new HashMap<>();
    /**
     * Maps a FavoriteDisplayMode to a Pair of card width and photo size in pixels. It holds only
     * MEDIUM and HIGH entries and stays null when construction returns early.
     */
    private Map favoriteDisplaySizes;

    private UserSettingsManager(Context appContext) {
        // Returning here leaves preferences and favoriteDisplaySizes null and registers no
        // receiver, so the instance serves defaults only.
        if (!UserUnlockUtils.isUserUnlocked2(appContext)) {
            preferences = null;
            return;
        }
        // The receiver, preferences and resources all come from the application context rather
        // than the context passed in.
        Context context = appContext.getApplicationContext();
        BroadcastReceiver reloadConfigReceiver = new UserSettingsReceiver(this);
        // On a system locale change, UserSettingsReceiver is invoked with this manager.
        IntentFilter localeChanged = new IntentFilter("android.intent.action.LOCALE_CHANGED");
        context.registerReceiver(reloadConfigReceiver, localeChanged);

        preferences = PreferenceManager.getDefaultSharedPreferences(context);

        favoriteDisplaySizes = new HashMap<>();

        Resources res = context.getResources();

        // getDimension returns pixels as a float, and the int cast truncates, so 96.7 becomes 96.
        int favoriteWidth = (int) res.getDimension(R.dimen.favorite_card_medium_size);
        int favoritePhotoSize = (int) res.getDimension(R.dimen.favorite_contact_medium_photo_size);
        favoriteDisplaySizes.put(UserSettings.FavoriteDisplayMode.MEDIUM,
                new Pair(favoriteWidth, favoritePhotoSize));

        favoriteWidth = (int) res.getDimension(R.dimen.favorite_card_big_size);
        favoritePhotoSize = (int) res.getDimension(R.dimen.favorite_contact_big_photo_size);
        favoriteDisplaySizes.put(UserSettings.FavoriteDisplayMode.HIGH,
                new Pair(favoriteWidth, favoritePhotoSize));
    }

    /**
     * Shares the class lock with initialize, so it returns either null or the fully built
     * instance.
     */
    public static synchronized UserSettingsManager getInstance() { return instance; }

    /**
     * Uses the same lookup as createPreference but attaches a change listener; getOrCreate
     * receives key and default exactly as given.
     */
    private CachedBooleanPreference createPreferenceWithListener(String key,
            boolean defValue, SettingChangeListener listener) {
        return CachedBooleanPreference.getOrCreate(preferences, key, defValue, listener);
    }

    private CachedBooleanPreference createPreference(String key, boolean defValue) {
        return CachedBooleanPreference.getOrCreate(preferences, key, defValue, null);
    }

    /**
     * Replaces the stored list. It first removes whichever of slots 0 to 6 hold a value, then
     * writes each item under its rank, so items ranked 0 and 3 become quickResponsesList0 and
     * quickResponsesList3 with the rest cleared.
     */
    @SuppressLint("ApplySharedPref")
    public void saveQuickResponses(List<MessageItem> quickResponsesList) {
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            // The bound of 7 must match getQuickResponses; a rank outside 0 to 6 is written but
            // never read back.
            for (int i = 0; i < 7; i++) {
                if (preferences.getString("quickResponsesList" + i, null) != null) {
                    editor.remove("quickResponsesList" + i);
                }
            }

            for (MessageItem updatedMessage : quickResponsesList) {
                editor.putString("quickResponsesList" + updatedMessage.getRank(),
                        updatedMessage.getText());
            }
            editor.putBoolean("quickResponsesModified", true);
            // commit writes synchronously, unlike the apply calls elsewhere in this class.
            editor.commit();
            // Writes the flag again through setPreference, so this change also goes through
            // CachedBooleanPreference with preferenceListener.
            setPreference("quickResponsesModified", true);
        }
    }

    /**
     * Scans slots 0 to 6 in order and skips empty or missing text. Each item's rank is its slot
     * index, and the result is an empty list when preferences is null.
     */
    public List<MessageItem> getQuickResponses() {
        List<MessageItem> result = new ArrayList<>();
        if (preferences != null) {
            for (int i = 0; i < 7; i++) {
                String messageText = preferences.getString("quickResponsesList" + i,
                        "");
                if (!TextUtils.isEmpty(messageText)) {
                    result.add(new MessageItem(i, messageText));
                }
            }
        }

        return result;
    }

    /**
     * The key and default must match setIncomingCallDisplayChoice, which saves through the same
     * cache class.
     */
    public UserSettings.IncomingCallDisplayChoice getIncomingCallDisplayChoice() {
        return IncomingCallDisplayCache.load(preferences,
                "incoming_call_choice",
                defaultIncomingCallDisplayChoice);
    }

    public UserSettings.StartScreenChoice getStartScreenChoice() {
        return StartScreenCache.load(preferences,
                "start_screen_choice",
                defaultStartScreenChoice);
    }

    /**
     * Each is/get pair shares one key and default; this reader passes no listener, while
     * readBoolean passes preferenceListener.
     */
    public boolean isFloatingCallButtonEnabled() {
        return readBooleanWithoutListener("floatingCallButton", false);
    }

    CachedBooleanPreference getFloatingCallButtonPreference() {
        return createPreference("floatingCallButton", false);
    }

    /**
     * The stored flag means do not display, so the result is inverted: stored true gives false,
     * and a missing key gives true.
     */
    public boolean isAntispamBannerDisplayed() {
        return !readBoolean("pref_key_do_not_display_antispam_banner", false, preferenceListener);
    }

    CachedBooleanPreference getAntispamBannerPreference() {
        return createPreferenceWithListener("pref_key_do_not_display_antispam_banner",
                false, preferenceListener);
    }

    public boolean isCallBlockHistoryEnabled() {
        return readBoolean("callBlockHistory", true, preferenceListener);
    }

    CachedBooleanPreference getCallBlockHistoryPreference() {
        return createPreferenceWithListener("callBlockHistory", true, preferenceListener);
    }

    public boolean isCallBlockNotificationEnabled() {
        return readBooleanWithoutListener("callBlockNotification", true);
    }

    CachedBooleanPreference getCallBlockNotificationPreference() {
        return createPreference("callBlockNotification", true);
    }

    /**
     * True only when the stored mode, or the default when unavailable, is MEDIUM.
     */
    public boolean isMediumFavoriteDisplay() {
        return UserSettings.FavoriteDisplayMode.MEDIUM == getFavoritesDisplayMode();
    }

    public boolean isOverlayModeActivated() {
        return readBooleanWithoutListener("overlayModeActivation", false);
    }

    CachedBooleanPreference getOverlayModeActivationPreference() {
        return createPreference("overlayModeActivation", false);
    }

    public boolean isQuickResponsesModified() {
        return readBooleanWithoutListener("quickResponsesModified", false);
    }

    public boolean isAccessibleCallScreen() {
        return readBoolean("pref_key_accessible_call_screen", false, preferenceListener);
    }

    CachedBooleanPreference getAccessibleCallScreenPreference() {
        return createPreferenceWithListener("pref_key_accessible_call_screen", false, preferenceListener);
    }

    public boolean isSoundVibrateWhenAnswered() {
        return readBooleanWithoutListener("soundVibrateWhenAnswered", false);
    }

    public boolean isSoundVibrateWhenEndCall() {
        return readBooleanWithoutListener("soundVibrateWhenEndCall", false);
    }

    public boolean isBlockHiddenNumbersEnabled() {
        return readBooleanWithoutListener("callBlockAnonymous", false);
    }

    CachedBooleanPreference getCallBlockAnonymousPreference() {
        return createPreference("callBlockAnonymous", false);
    }

    public boolean isAutomaticallyBlockCommunityMaliciousReports() {
        return readBooleanWithoutListener("automaticallBlockCommunityMaliciousReports", false);
    }

    CachedBooleanPreference getAutomaticallyBlockCommunityMaliciousReportsPreference() {
        return createPreference("automaticallBlockCommunityMaliciousReports", false);
    }

    public boolean isAutomaticallyBlockCommunityTelemarketingReports() {
        return readBooleanWithoutListener("automaticallBlockCommunityTelemarketingReports", false);
    }

    CachedBooleanPreference getAutomaticallyBlockCommunityTelemarketingReportsPreference() {
        return createPreference("automaticallBlockCommunityTelemarketingReports", false);
    }

    public boolean isAutomaticallyBlockMyMaliciousReports() {
        return readBooleanWithoutListener("automaticallBlockMyMaliciousReports", false);
    }

    CachedBooleanPreference getAutomaticallyBlockMyMaliciousReportsPreference() {
        return createPreference("automaticallBlockMyMaliciousReports", false);
    }

    public boolean isAutomaticallyBlockMyTelemarketingReports() {
        return readBooleanWithoutListener("automaticallBlockMyTelemarketingReports", false);
    }

    CachedBooleanPreference getAutomaticallyBlockMyTelemarketingReportsPreference() {
        return createPreference("automaticallBlockMyTelemarketingReports", false);
    }

    public boolean isBlockNumbersNotInAddressBook() {
        return readBoolean("blockNumbersNotInAddressBook", false, preferenceListener);
    }

    CachedBooleanPreference getBlockNumbersNotInAddressBookPreference() {
        return createPreferenceWithListener("blockNumbersNotInAddressBook", false,
                preferenceListener);
    }

    public boolean isBlockNumbersNotInAddressBookForOutgoingCalls() {
        return readBoolean("blockNumbersNotInAddressBookForOutgoingCalls", false,
                preferenceListener);
    }

    CachedBooleanPreference getBlockNumbersNotInAddressBookForOutgoingCallsPreference() {
        return createPreferenceWithListener("blockNumbersNotInAddressBookForOutgoingCalls",
                false, preferenceListener);
    }

    public boolean isBlockCallsFromOtherCountries() {
        return readBooleanWithoutListener("blockCallsFromOtherCountries", false);
    }

    /**
     * True if either community report flag is on; the flags for the user's own reports are not
     * considered.
     */
    public boolean isCommunityBlockingEnabled() {
        return isAutomaticallyBlockCommunityMaliciousReports()
            || isAutomaticallyBlockCommunityTelemarketingReports();
    }

    public boolean isPreventVoicemailReception() {
        return readBoolean("preventVoicemailReception", false, preferenceListener);
    }

    CachedBooleanPreference getPreventVoicemailReceptionPreference() {
        return createPreferenceWithListener("preventVoicemailReception", false, preferenceListener);
    }

    public boolean isSuggestedCallsDisplayed() {
        return readBoolean("suggestedCallsDisplay", true, preferenceListener);
    }

    CachedBooleanPreference getSuggestedCallsDisplayPreference() {
        return createPreferenceWithListener("suggestedCallsDisplay", true, preferenceListener);
    }

    public boolean isShowGroupOfContacts() {
        return readBooleanWithoutListener("showGroupOfContacts", false);
    }

    CachedBooleanPreference getShowGroupOfContactsPreference() {
        return createPreference("showGroupOfContacts", false);
    }

    public boolean isShowNotCallableContacts() {
        return readBooleanWithoutListener("showNotCallableContacts", false);
    }

    /**
     * Every setter goes through setPreference, which always passes preferenceListener, even for
     * keys whose readers pass none.
     */
    public void setAutomaticallyBlockMyMaliciousReports(boolean newValue) {
        setPreference("automaticallBlockMyMaliciousReports", newValue);
    }

    public void setAutomaticallyBlockMyTelemarketingReports(boolean newValue) {
        setPreference("automaticallBlockMyTelemarketingReports", newValue);
    }

    public void setBlockCallsFromOtherCountries(boolean newValue) {
        setPreference("blockCallsFromOtherCountries", newValue);
    }

    public void setBlockNumbersNotInAddressBookForOutgoingCalls(boolean newValue) {
        setPreference("blockNumbersNotInAddressBookForOutgoingCalls", newValue);
    }

    public void setBlockHiddenNumbersEnabled(boolean newValue) {
        setPreference("callBlockAnonymous", newValue);
    }

    public void setOverlayModeActivation(boolean newValue) {
        setPreference("overlayModeActivation", newValue);
    }

    void setSoundVibrateWhenAnswered(boolean newValue) {
        setPreference("soundVibrateWhenAnswered", newValue);
    }

    void setSoundVibrateWhenEndCall(boolean newValue) {
        setPreference("soundVibrateWhenEndCall", newValue);
    }

    void setShowNotCallableContacts(boolean newValue) {
        setPreference("showNotCallableContacts", newValue);
    }

    public void setFloatingCallButton(boolean newValue) {
        setPreference("floatingCallButton", newValue);
    }

    /**
     * Saves through the same cache class and key that getStartScreenChoice loads from.
     */
    public void setStartScreenChoice(UserSettings.StartScreenChoice choice) {
        StartScreenCache.save(preferences, "start_screen_choice", choice);
    }

    void setDefaultOutgoingPhoneAccount(UserSettings.DefaultOutgoingPhoneAccount option) {
        DefaultOutgoingPhoneAccountCache.save(preferences, "default_outgoing_phone_account", option);
    }

    public UserSettings.DefaultOutgoingPhoneAccount getDefaultOutgoingPhoneAccount() {
        return DefaultOutgoingPhoneAccountCache.load(preferences,
                "default_outgoing_phone_account", defaultOutgoingPhoneAccount);
    }

    public void setIncomingCallDisplayChoice(UserSettings.IncomingCallDisplayChoice choice) {
        IncomingCallDisplayCache.save(preferences, "incoming_call_choice", choice);
    }

    /**
     * The mode is stored as an int from getValue and mapped back by fromValue; a missing key
     * yields MEDIUM's value.
     */
    public UserSettings.FavoriteDisplayMode getFavoritesDisplayMode() {
        if (preferences == null) {
            return defaultFavoriteDisplaySize;
        }
        return UserSettings.FavoriteDisplayMode.fromValue(preferences.getInt("favorites_display_mode",
                defaultFavoriteDisplaySize.getValue()));
    }

    /**
     * Looks up the pair for the current mode. It is null when construction returned early or when
     * the mode is neither MEDIUM nor HIGH.
     */
    public Pair getFavoriteDisplaySizes() {
        if (favoriteDisplaySizes == null) {
            return null;
        }
        return (Pair) favoriteDisplaySizes.get(getFavoritesDisplayMode());
    }

    /**
     * apply schedules the write asynchronously, and a null preferences drops the change.
     */
    public void setFavoritesDisplayMode(UserSettings.FavoriteDisplayMode mode) {
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putInt("favorites_display_mode", mode.getValue());
            editor.apply();
        }
    }

    /**
     * Each register method records callback to key; registering one callback for a second key
     * replaces the first.
     */
    void registerListenerForAntispamBanner(PrefChangeCallback prefChangeCallback) {
        listenerKeys.put(prefChangeCallback, "pref_key_do_not_display_antispam_banner");
    }

    public void registerListenerForCallBlockHistory(PrefChangeCallback prefChangeCallback) {
        listenerKeys.put(prefChangeCallback, "callBlockHistory");
    }

    public void registerListenerForSuggestedCallsDisplay(PrefChangeCallback prefChangeCallback) {
        listenerKeys.put(prefChangeCallback, "suggestedCallsDisplay");
    }

    void registerListenerForPreventVoicemailReception(PrefChangeCallback prefChangeCallback) {
        listenerKeys.put(prefChangeCallback, "preventVoicemailReception");
    }

    void registerListenerForAccessibleCallScreen(PrefChangeCallback prefChangeCallback) {
        listenerKeys.put(prefChangeCallback, "pref_key_accessible_call_screen");
    }

    void registerListenerForBlockNumbersNotInAddressBook(PrefChangeCallback prefChangeCallback) {
        listenerKeys.put(prefChangeCallback, "blockNumbersNotInAddressBook");
    }

    void registerListenerForBlockNumbersNotInAddressBookForOutgoingCalls(
            PrefChangeCallback prefChangeCallback) {
        listenerKeys.put(prefChangeCallback, "blockNumbersNotInAddressBookForOutgoingCalls");
    }

    /**
     * Unregisters the callback whatever key it was watching; an unknown callback leaves the map
     * unchanged.
     */
    public void removeListener(PrefChangeCallback prefChangeCallback) {
        listenerKeys.remove(prefChangeCallback);
    }

    /**
     * The single write path for boolean flags, always with preferenceListener attached.
     */
    private void setPreference(String key, boolean newValue) {
        CachedBooleanPreference.putValue(preferences, key, newValue, preferenceListener);
    }

    private boolean readBoolean(String key, boolean defaultValue, SettingChangeListener listener) {
        return CachedBooleanPreference.getValue(preferences, key, defaultValue, listener);
    }

    private boolean readBooleanWithoutListener(String key, boolean defaultValue) {
        return CachedBooleanPreference.getValue(preferences, key, defaultValue, null);
    }

    /**
     * Keeps items whose active flag is set; the display flag is not checked here, unlike
     * getVoicemailsActiveAndDisplayed.
     */
    public List<VoicemailItem> getVoicemailsDisplayed() {
        List<VoicemailItem> list = new ArrayList<>();
        for (VoicemailItem voicemail : loadVoicemails()) {
            if (voicemail.active) {
                list.add(voicemail);
            }
        }

        return list;
    }

    public List<VoicemailItem> getVoicemailsActiveAndDisplayed() {
        List<VoicemailItem> list = new ArrayList<>();
        for (VoicemailItem voicemail : loadVoicemails()) {
            if ((voicemail.active) && (voicemail.display)) {
                list.add(voicemail);
            }
        }

        return list;
    }

    /**
     * Slots are VOICEMAIL_COUNT plus NAME, ACTIVE and DISPLAY per index, and none is ever deleted.
     * For stored [A, B] and list [B, C], A becomes inactive, B takes B.active, and C is appended
     * at slot 2 with a count of 3.
     */
    public void saveVoicemails(List<VoicemailItem> list) {
        if (preferences != null) {
            // The count is read before any change; loadVoicemails builds the same number of
            // entries, so get(i) below stays in range.
            int nbVoical = preferences.getInt("VOICEMAIL_COUNT", 0);
            List<VoicemailItem> loadedVoicemails = loadVoicemails();
            // Stored voicemails that are absent from the new list become inactive
            for (int i = 0; i < nbVoical; i++) {
                String key = loadedVoicemails.get(i).name;
                boolean nameFound = false;
                for (VoicemailItem item : list) {
                    if (TextUtils.equals(key, item.name)) {
                        nameFound = true;
                    }
                }

                if (!nameFound) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("VOICEMAIL_ACTIVE_" + i, false);
                    editor.apply();
                }
            }

            // Known voicemails get their active flag updated, unknown ones are appended
            for (VoicemailItem voicemail : list) {
                // Matching is only against the snapshot loaded above, so a new name listed twice
                // is appended twice. An existing slot keeps its display flag; only active is
                // updated.
                boolean newEntry = true;
                for (int i = 0; i < loadedVoicemails.size(); i++) {
                    if (TextUtils.equals(loadedVoicemails.get(i).name, voicemail.name)) {

                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putBoolean("VOICEMAIL_ACTIVE_" + i, voicemail.active);
                        editor.apply();
                        newEntry = false;
                    }
                }
                if (newEntry) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putString("VOICEMAIL_NAME_" + nbVoical, voicemail.name);
                    editor.putBoolean("VOICEMAIL_ACTIVE_" + nbVoical, voicemail.active);
                    editor.putBoolean("VOICEMAIL_DISPLAY_" + nbVoical, voicemail.display);
                    // Incremented before being stored, so the next new item goes to the following
                    // slot and the count always covers every written slot.
                    nbVoical++;
                    editor.putInt("VOICEMAIL_COUNT", nbVoical);
                    editor.apply();
                }
            }
        }
    }

    /**
     * Builds one item per slot in index order; missing keys give an empty name and false flags.
     */
    private List<VoicemailItem> loadVoicemails() {
        List<VoicemailItem> list = new ArrayList<>();
        if (preferences != null) {
            int nbVoical = preferences.getInt("VOICEMAIL_COUNT", 0);
            for (int i = 0; i < nbVoical; i++) {
                String name = preferences.getString("VOICEMAIL_NAME_" + i, "");
                boolean active = preferences.getBoolean("VOICEMAIL_ACTIVE_" + i, false);
                boolean display = preferences.getBoolean("VOICEMAIL_DISPLAY_" + i, false);
                list.add(new VoicemailItem(name, active, display));
            }
        }

        return list;
    }

    /**
     * Only the display flag of the matching slot is written; when several slots share the name,
     * the loop keeps the last one.
     */
    public void setVoicemailDisplayed(VoicemailItem voicemail) {
        if (preferences != null) {
            int nbVoical = preferences.getInt("VOICEMAIL_COUNT", 0);
            List<VoicemailItem> loadedVoicemails = loadVoicemails();

            int index = -1;
            for (int i = 0; i < nbVoical; i++) {
                if (TextUtils.equals(loadedVoicemails.get(i).name, voicemail.name)) {
                    index = i;
                }
            }

            if (index != -1) {
                preferences.edit()
                        .putBoolean("VOICEMAIL_DISPLAY_" + index, voicemail.display)
                        .apply();
            }

            // Called whenever preferences is available, whether or not a slot matched, with the
            // key prefix and a null value.
            if (listener != null) {
                listener.onPrefChanged("VOICEMAIL_DISPLAY_", null);
            }
        }
    }

    /**
     * The key uses contact.hashCode(), so contacts with equal hash codes share one flag.
     */
    void setContactDisplayed(RawContactAccount contact, boolean isDisplayed) {
        if (preferences != null) {
            SharedPreferences.Editor editor = preferences.edit();
            editor.putBoolean("CONTACT_DISPLAYED_" + contact.hashCode(), isDisplayed);
            editor.apply();
        }
    }

    /**
     * Contacts are shown by default: true when no flag is stored or preferences is null.
     */
    public boolean isContactDisplayed(RawContactAccount contact) {
        if (preferences != null) {
            return preferences.getBoolean("CONTACT_DISPLAYED_" + contact.hashCode(), true);
        }

        return true;
    }

    /**
     * Returns the stored string, or an empty string when the key is missing or preferences is
     * null.
     */
    public String getOldStartScreenSetting() {
        if (preferences != null) {
            return preferences.getString("current favorite screen", "");
        }

        return "";
    }

    public String getOldIncomingCallDisplaySetting() {
        if (preferences != null) {
            return preferences.getString("CURRENT_INCOMING_CALL_DISPLAY", "");
        }

        return "";
    }

    /**
     * Removes the same key that clearOldIncomingCallDisplaySetting removes.
     */
    public void removeCurrentIncomingCallDisplay() {
        if (preferences != null) {
            preferences.edit().remove("CURRENT_INCOMING_CALL_DISPLAY").apply();
        }
    }

    public void clearOldIncomingCallDisplaySetting() {
        if (preferences != null) {
            preferences.edit().remove("CURRENT_INCOMING_CALL_DISPLAY").apply();
        }
    }

    public void clearOldStartScreenSetting() {
        if (preferences != null) {
            preferences.edit().remove("current favorite screen").apply();
        }
    }

    /**
     * Replaces the single callback; passing null stops the notification from
     * setVoicemailDisplayed.
     */
    public void setListener(PrefChangeCallback listener) {
        this.listener = listener;
    }

    /**
     * Only the first call builds the instance, so if the user was locked then, preferences stays
     * null for the life of the process.
     */
    public static synchronized void initialize(Context appContext) {
        if (instance == null) {
            instance = new UserSettingsManager(appContext.getApplicationContext());
        }
    }
}
