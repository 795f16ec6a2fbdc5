package com.orange.phone.util;

import android.content.Context;
import android.telecom.PhoneAccountHandle;
import android.text.TextUtils;
import android.util.Pair;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.orange.phone.calllog2.ExternalProfileInfo;
import com.orange.phone.database.BlockedHelper;
import com.orange.phone.multiservice.MultiServiceAccount;
import com.orange.phone.multiservice.NumberInfoManager;
import com.orange.phone.settings.UserSettingsManager;
import com.orange.phone.sphere.SphereManager;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Central (in memory cache) for block settings. Block data are read once from
 * persistent storage, and then kept in memory for fast access, but any changes are also
 * written to persistent storage.
 */
public class BlockManager {

    /**
     * Map used to avoid having to look up the voicemail number all the time for number blocking info.
     * Cache key is a Pair of PhoneAccountHandle and number, Boolean value is true of number is blocked.
     */
    @NonNull
    final Map<Pair<PhoneAccountHandle, CharSequence>, Boolean> numberBlockCache = new HashMap<>();

    /**
     * Map used to store ExternalProfileInfo instances.
     * Cache key is a phone number, value is an ExternalProfileInfo instance
     */
    @NonNull
    final Map<String, ExternalProfileInfo> profileInfoMap = new HashMap<>();

    /**
     * Map used to know if number is blocked
     * Key is a normalized phone number, value is true if blocked.
     */
    @NonNull
    final Map<String, Boolean> numberBlockedMap = new HashMap<>();

    /**
     * Map containing block status for country
     * Key is a country code, value is true if blocked.
     */
    @NonNull
    final Map<String, Boolean> countryBlockedMap = new ConcurrentHashMap<>();

    /**
     * List of registered listeners; screens change it on the main thread while the loader reads
     * it on its own.
     */
    @NonNull
    private List<BlockStateListener> listeners = new CopyOnWriteArrayList<>();

    /**
     * Instance of application context
     */
    @NonNull
    private final Context context;

    /**
     * Block manager singleton instance
     */
    @Nullable
    private static BlockManager instance;

    /**
     * Flag set to know if data have been loaded successfully
     */
    boolean loaded;

    /**
     * Flag set to know if a load async task has already been requested
     */
    private boolean loadRequested;

    /**
     * Only allow private instances of this class
     * @param context by context instance
     */
    private BlockManager(@NonNull Context context) {
        // The application context is stored so the singleton never keeps an activity alive.
        this.context = context.getApplicationContext();

        // Start loading if user is unlocked (if user is in locked mode, data cannot be accessed)
        if (UserUnlockUtils.isUserUnlocked2(this.context)) {
            // While the user is locked, loading is deferred; getInstance or startLoading start it
            // later.
            startLoading();
        }
    }

    /**
     * Returns the ExternalProfileInfo for the provided (normalized) key
     * @param ma contains the normalized phone number
     * @return the ExternalProfileInfo instance associated to this number, null if there is no
     * ExternalProfileInfo instance.
     */
    @Nullable
    private ExternalProfileInfo getProfileInfoByKey(@NonNull MultiServiceAccount ma) {
        // A null or empty normalized number returns null without a map lookup.
        String key = ma.getNormalizedNumber();
        return !TextUtils.isEmpty(key) ? profileInfoMap.get(key) : null;
    }

    // ----------------------------------------------------------------------------------
    //  SERVICE INITIALIZATION
    // ----------------------------------------------------------------------------------

    /**
     * Notifies that data have been correctly loaded into memory
     */
    final void notifyLoaded() {
        // Called by BlockDataLoader from its background thread.
        for (BlockStateListener l : listeners) {
            l.onLoaded();
        }
    }

    /**
     * Returns true only if the load is done
     */
    public boolean isLoaded() {
        // Stays false until the loader finishes. Until then lookups read empty maps and report
        // nothing as blocked.
        return loaded;
    }

    /**
     * Starts loading persistent data into cache. Must be called only when user data are accessible
     */
    public void startLoading() {
        // One-shot: once a load has started, later calls do nothing even while loaded is still
        // false. Nothing in this class resets loadRequested.
        if (!loadRequested && UserUnlockUtils.isUserUnlocked2(context)) {
            new BlockDataLoader(this, context).execute();
            loadRequested = true;
        }
    }

    /**
     * Returns the (non null) BlockManager singleton.
     */
    @NonNull
    public static synchronized BlockManager getInstance(@NonNull Context context) {
        // Creation is synchronized; the first caller's context becomes the stored one.
        if (instance == null) {
            instance = new BlockManager(context.getApplicationContext());
        }
        // If not already loaded, request data loading
        if (!instance.loaded) {
            // Retries a load that was deferred because the user was locked.
            instance.startLoading();
        }
        return instance;
    }

    // ----------------------------------------------------------------------------------
    //  BLOCK STATE LISTENER MANAGEMENT
    // ----------------------------------------------------------------------------------

    /**
     * Adds the provided listener to the list of registered listeners
     * @param l listener to add
     */
    public void addListener(@NonNull BlockStateListener l) {
        // Duplicates are allowed, and a listener added twice is notified twice.
        listeners.add(l);
    }

    /**
     * Notifies all registered listeners that the block status has changed
     */
    public void notifyListeners() {
        // A listener added or removed inside a callback takes effect from the next notification.
        for (BlockStateListener l : listeners) {
            l.onChanged();
        }
    }

    /**
     * Removes the provided listener from the list of registered listeners
     * @param l listener to remove
     */
    public void removeListener(@NonNull BlockStateListener l) {
        // Removes only the first occurrence of the listener.
        listeners.remove(l);
    }

    // ----------------------------------------------------------------------------------
    //  COUNTRIES BLOCKING MANAGEMENT
    // ----------------------------------------------------------------------------------

    /**
     * Change block state for a country (blocked states are first loaded using
     * {@link BlockDataLoader}.
     * @param countryCode country code to block (not normalized)
     * @param blocked true if blocked
     */
    public void setCountryBlocked(@Nullable String countryCode, boolean blocked) {
        // The state is stored first, then listeners are notified.
        putCountryBlockState(countryCode, blocked);
        notifyListeners();
    }

    /**
     * @return the block/unblock state for a country.
     */
    public boolean isCountryBlocked(@Nullable String countryCode) {
        // A null, empty or unknown country code counts as not blocked.
        if (TextUtils.isEmpty(countryCode)) {
            return false;
        }
        Boolean countryBlocked = countryBlockedMap.get(countryCode);
        return countryBlocked != null && countryBlocked;
    }

    /**
     * @return Map containing all block states for countries
     */
    @NonNull
    public Map<String, Boolean> getCountryBlockStates() {
        // Returns the live map, not a copy. Changes made through it skip persistent storage and
        // listeners.
        return countryBlockedMap;
    }

    /**
     * Check the cases where an incoming call should be blocked because of its country:
     * - the country is blocked,
     * - calls from other countries are blocked and the number is not hidden
     * @return true if call should be blocked
     */
    public boolean shouldBlockCountry(@Nullable String countryCode, boolean isHiddenNumber) {
        // && binds tighter than ||, so the result is: blocked country, OR (other-countries setting
        // on AND number not hidden). A hidden number from an unblocked country is allowed even
        // with the setting on.
        return isCountryBlocked(countryCode)
                || UserSettingsManager.getInstance().isBlockCallsFromOtherCountries() && !isHiddenNumber;
    }

    /**
     * Updates persistent storage and in memory cache
     * @param countryCode Phone number country code
     * @param block true if the country must be blocked
     */
    public void putCountryBlockState(@NonNull String countryCode, boolean block) {
        String msg = "setCountryBlockState(" + countryCode + ") : " + block;

        // countryCode must not be null, because ConcurrentHashMap rejects null keys. The cache is
        // updated before storage, so isCountryBlocked sees the new state at once.
        countryBlockedMap.put(countryCode, block);
        BlockedHelper.getInstance().setCountryBlocked(context, countryCode, block);
    }

    // ----------------------------------------------------------------------------------
    //  NUMBER BLOCKING MANAGEMENT
    // ----------------------------------------------------------------------------------

    /**
     * Change block state for a phone number (blocked states are first loaded using
     * {@link BlockDataLoader}.
     * @param ma phone number to block
     * @param blocked true if it should be blocked
     * @param cause block cause
     */
    public void setNumberBlocked(@NonNull MultiServiceAccount ma,
                                 boolean blocked,
                                 @NonNull BlockedHelper.BlockedCause cause) {
        // A null normalized number changes nothing and notifies no one.
        String key = ma.getNormalizedNumber();
        String msg = "setNumberBlockState(" + key + ") : " + blocked;

        // Instantly update block status
        if (key != null) {
            // Update local cache
            numberBlockedMap.put(key, blocked);
            // Update persistent storage
            BlockedHelper.getInstance().setBlocked(context, key, blocked, cause);
            // Notify listeners
            notifyListeners();
        }
    }

    /**
     * @return true whether the provided number is among the blocked contacts.
     */
    public boolean isNumberBlocked(@NonNull MultiServiceAccount na) {
        // A null or empty normalized number counts as not blocked.
        String key = na.getNormalizedNumber();
        if (TextUtils.isEmpty(key)) {
            return false;
        }
        Boolean isBlocked = numberBlockedMap.get(key);
        return isBlocked != null && isBlocked;
    }

    /**
     * Returns {@link ExternalProfileInfo} instance associated to the given number
     * @param na contains phone number
     * @return an ExternalProfileInfo instance, null if there is no instance associated to this number.
     */
    @Nullable
    public ExternalProfileInfo findProfileInfo(@NonNull MultiServiceAccount na) {
        return !TextUtils.isEmpty(na.getNormalizedNumber()) ? getProfileInfoByKey(na) : null;
    }

    /**
     * @return true if there's a {@link ExternalProfileInfo} instance for this number
     */
    public boolean hasProfileInfo(@NonNull MultiServiceAccount mas) {
        return findProfileInfo(mas) != null;
    }

    /**
     * Registers an external profile instance associated to the given key
     * @param epi ExternalProfileInfo instance to add
     */
    public void putProfileInfo(@NonNull ExternalProfileInfo epi) {
        // The profile's number is normalized through NumberInfoManager, and the key is its
        // normalized number, the same form that lookups read.
        String key = NumberInfoManager.getInstance(context).getNormalizedNumber(epi.getNumber()).getNormalizedNumber();
        String msg = "putExternalProfileInfo(" + key + ") : " + epi;

        if (key != null) {
            // Only the memory cache is updated; nothing is written to persistent storage here.
            profileInfoMap.put(key, epi);
            notifyListeners();
        }
    }

    /**
     * Checks if a number is the voicemail number of the given account (or of the first
     * account of the default sphere when no account is given)
     *
     * @param number the phone number
     * @return true if the number should be blocked
     */
    public boolean isBlockedByAccount(@Nullable PhoneAccountHandle phoneAccountHandle, @Nullable CharSequence number) {
        // An empty number returns false and is not cached.
        if (TextUtils.isEmpty(number)) {
            return false;
        }
        // The key holds the handle as it was passed, possibly null, so a null-handle query is
        // cached under null. CharSequence equality depends on the type: a String and a
        // StringBuilder with the same text are different keys.
        Pair<PhoneAccountHandle, CharSequence> key = new Pair<>(phoneAccountHandle, number);
        if (numberBlockCache.containsKey(key)) {
            Boolean cachedInfo = numberBlockCache.get(key);
            return cachedInfo != null && cachedInfo;
        }

        if (phoneAccountHandle == null) {
            // Falls back to the first account of the sphere named "default".
            List<PhoneAccountHandle> accounts = SphereManager.getInstance().getSphereByName("default").getAccounts();
            phoneAccountHandle = accounts.isEmpty() ? null : accounts.get(0);
        }
        // Without any account the result is not cached
        if (phoneAccountHandle == null) {
            // Without an account the result is not cached, so the next call tries again.
            return false;
        }

        boolean isBlocked = ContactPhoneUtils.isVoicemailNumberForAccount(context, phoneAccountHandle, number.toString());
        // Entries stay until BlockDataLoader clears the cache on a reload.
        numberBlockCache.put(key, isBlocked);
        return isBlocked;
    }
}
