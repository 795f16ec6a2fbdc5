/*
 * Keeps per-number spam, premium and reverse-directory results in three in-memory maps and answers
 * lookups from them with freshness windows taken from DialerTimers. A single instance, bound to
 * the application context, starts CacheLoadTask at construction when storage is unlocked, or later
 * through startLoading. The plain get methods read only the cache; the resolve methods with sync
 * or fresh set fall back to a direct query that returns its result, while the Asynchronously
 * methods hand a miss to MultiserviceRequests and answer through a listener. Each set call that
 * stores a value, and removeSpamReview2, notifies the registered ChangeListeners.
 * getNormalizedNumber turns raw strings into the accounts whose keys index the maps, and memoizes
 * them.
 */
package com.orange.phone.multiservice;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.UserManager;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat;
import com.google.i18n.phonenumbers.Phonenumber.PhoneNumber;
import com.google.i18n.phonenumbers.ShortNumberInfo;
import com.orange.phone.premiumnumber.PremiumNumberInfo;
import com.orange.phone.premiumnumber.PremiumNumberRequester;
import com.orange.phone.reversedirectory.ReverseDirectoryInfo;
import com.orange.phone.reversedirectory.ReverseDirectorySettings;
import com.orange.phone.settings.DialerTimers;
import com.orange.phone.settings.FakeDialerSettings;
import com.orange.phone.settings.multiservice.AnonymousConfig;
import com.orange.phone.settings.multiservice.MultiServiceConfig;
import com.orange.phone.spam.SpamApi;
import com.orange.phone.spam.SpamStatus;
import com.orange.phone.spam.SpamTypeEnum;
import com.orange.phone.spam.topspamlist.TopSpamListPrefs;
import com.orange.phone.util.PhoneNumberCleaner;
import com.orange.phone.util.SimInfo;

import lib.contacts.common.util.CountryIsoUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class NumberInfoManager {
    static final String TAG = "m";
    private static NumberInfoManager instance;
    private final Context context;
    /**
     * Memo from raw number string to its normalized account; only getNormalizedNumber reads or
     * adds to it and nothing here removes entries, so it grows with each distinct string seen.
     */
    private final Map normalizedNumbers = new HashMap();
    /**
     * The three caches are package-visible so CacheLoadTask can clear and refill them; lookups
     * here key them by MultiServiceAccount.getKey().
     */
    final Map spamCache = new HashMap();
    final Map premiumCache = new HashMap();
    final Map reverseCache = new HashMap();
    private final String defaultRegion;
    /**
     * Set once the load task has been started, so startLoading runs CacheLoadTask at most once per
     * instance.
     */
    private boolean cacheLoaded;
    private List listeners = new ArrayList();

    /**
     * The region is read once here and used for all later parsing. When storage is locked the
     * caches stay empty until a caller runs startLoading.
     */
    private NumberInfoManager(Context context) {
        this.context = context.getApplicationContext();
        this.defaultRegion = CountryIsoUtil.getCurrentCountryIso(this.context);
        if (isStorageReady(this.context)) {
            startLoading();
        }
    }

    private synchronized void removePremiumNumberInfo(MultiServiceAccount number) {
        String key = number.getKey();
        if (!TextUtils.isEmpty(key)) {
            this.premiumCache.remove(key);
        }
    }

    /**
     * Returns the removed status, or null when the key is empty or absent.
     */
    synchronized SpamStatus removeSpamStatus(MultiServiceAccount number) {
        String key = number.getKey();
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        return (SpamStatus) this.spamCache.remove(key);
    }

    /**
     * Unlike removeSpamStatus, this notifies listeners, and it skips only a null key, so an empty
     * key is still removed and notified.
     */
    public void removeSpamReview2(MultiServiceAccount number) {
        String value = number.getKey();
        String str = TAG;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("removeSpamReview(");
        stringBuilder.append(value);
        stringBuilder.append(")");
        if (value != null) {
            this.spamCache.remove(value);
            notifyListeners();
        }
    }

    /**
     * On a hit, the status is stamped with the list's update time, cached through setSpamStatus
     * (which notifies listeners) and returned; later lookups then age it from that update time,
     * not from now.
     */
    SpamStatus getTopSpamListStatus(MultiServiceAccount number) {
        TopSpamListPrefs topSpamList = TopSpamListPrefs.getInstance();
        long lastUpdateTime = topSpamList.getLastUpdateTime();
        // The top spam list is only trusted for 61 days after its last update
        if (System.currentTimeMillis() - 5270400000L < lastUpdateTime) {
            SpamTypeEnum spamType = topSpamList.getSpamType(this.context, number);
            if (spamType != null) {
                String str = TAG;
                StringBuilder stringBuilder = new StringBuilder();
                stringBuilder.append("Get spam from top spam list: ");
                stringBuilder.append(spamType);
                stringBuilder.append(" for number=");
                stringBuilder.append(number);
                SpamStatus cachedValue = new SpamStatus(spamType, lastUpdateTime);
                setSpamStatus(number, cachedValue);
                return cachedValue;
            }
        }
        return null;
    }

    /**
     * The instance keeps the first caller's application context.
     */
    public static synchronized NumberInfoManager getInstance(Context context) {
        if (instance == null) {
            instance = new NumberInfoManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * "user" is the UserManager service. Before API 24 storage counts as ready; from 24 on it
     * waits for the user to unlock the device.
     */
    @SuppressLint({"NewApi"})
    private static boolean isStorageReady(Context context) {
        return Build.VERSION.SDK_INT < 24 || ((UserManager) context.getSystemService("user")).isUserUnlocked();
    }

    /**
     * Public so a caller can start the load later, once storage is ready; the flag is set right
     * after the task is queued.
     */
    public void startLoading() {
        if (!cacheLoaded) {
            new CacheLoadTask(this, context).execute(new Void[0]);
            cacheLoaded = true;
        }
    }

    /**
     * Checks raw map presence only, so an entry past its freshness window still counts until a
     * getter evicts it.
     */
    public boolean hasCachedInfo(MultiServiceAccount number) {
        String key = number.getKey();
        return (this.premiumCache.get(key) == null && this.spamCache.get(key) == null && this.reverseCache.get(key) == null) ? false : true;
    }

    /**
     * Returns the live map, so callers see and can change the cache directly.
     */
    public Map getSpamCache() {
        return this.spamCache;
    }

    /**
     * An entry older than timeout is evicted and reported as missing, unless the user modified it;
     * such entries never expire here. For example, with a 7-day timeout, an untouched 8-day-old
     * entry is removed and null returned.
     */
    private ReverseDirectoryInfo getCachedReverseDirectoryInfo(MultiServiceAccount number, long timeout) {
        String key;
        if (number != null) {
            key = number.getKey();
        } else {
            key = null;
        }
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        ReverseDirectoryInfo reverseDirectoryInfo = (ReverseDirectoryInfo) this.reverseCache.get(key);
        if (reverseDirectoryInfo != null && reverseDirectoryInfo.getTimestamp() < System.currentTimeMillis() - timeout && !reverseDirectoryInfo.isModifiedByUser()) {
            removeCachedReverseDirectoryInfo(key);
            return null;
        } else if (reverseDirectoryInfo == null) {
            return null;
        } else {
            return reverseDirectoryInfo;
        }
    }

    /**
     * A miss falls back to the top spam list. User choices are aged against
     * getSpamDoneByUserRelevantTime and ignore timeout; other statuses use timeout. Either way an
     * expired status is removed from the cache and null returned. For example, with a one-day
     * timeout, an automatic status stamped 25 hours ago is removed.
     */
    private SpamStatus getCachedSpamStatus(MultiServiceAccount number, long timeout) {
        String value = number.getKey();
        if (TextUtils.isEmpty(value)) {
            return null;
        }
        SpamStatus cachedStatus = (SpamStatus) this.spamCache.get(value);
        String str;
        StringBuilder stringBuilder;
        if (cachedStatus == null) {
            SpamStatus topListStatus = getTopSpamListStatus(number);
            str = TAG;
            stringBuilder = new StringBuilder();
            stringBuilder.append("getSpam for ");
            stringBuilder.append(value);
            stringBuilder.append(" tryGetSpamStatusFromTopList ");
            stringBuilder.append(topListStatus);
            return topListStatus;
        }
        String str2;
        StringBuilder stringBuilder2;
        if (cachedStatus.userChoice) {
            if (System.currentTimeMillis() - DialerTimers.getInstance().getSpamDoneByUserRelevantTime() < cachedStatus.lastUpdateTime) {
                str2 = TAG;
                stringBuilder2 = new StringBuilder();
                stringBuilder2.append("getSpam userChoice for ");
                stringBuilder2.append(value);
                stringBuilder2.append(" cachedStatus=");
                stringBuilder2.append(cachedStatus);
                return cachedStatus;
            }
            removeSpamStatus(number);
        } else if (System.currentTimeMillis() - timeout < cachedStatus.lastUpdateTime) {
            str2 = TAG;
            stringBuilder2 = new StringBuilder();
            stringBuilder2.append("getSpam for ");
            stringBuilder2.append(value);
            stringBuilder2.append(" cachedStatus=");
            stringBuilder2.append(cachedStatus);
            return cachedStatus;
        } else {
            removeSpamStatus(number);
        }
        str2 = TAG;
        stringBuilder2 = new StringBuilder();
        stringBuilder2.append("getSpam no spamStatus for ");
        stringBuilder2.append(value);
        return null;
    }

    /**
     * Listeners run synchronously on the calling thread, in the order they were added.
     */
    private void notifyListeners() {
        for (ChangeListener listener : (List<ChangeListener>) this.listeners) {
            listener.onChanged();
        }
    }

    /**
     * A fake country is used only when enabled and non-empty; otherwise the region read at
     * construction.
     */
    public String getUserCountry() {
        if (FakeDialerSettings.getInstance().isFakeCountryEnabled()) {
            String fakeCountry = FakeDialerSettings.getInstance().getFakeCountry();
            if (!TextUtils.isEmpty(fakeCountry)) {
                return fakeCountry;
            }
        }
        return this.defaultRegion;
    }

    /**
     * Only a null key is skipped; an empty key is stored like any other.
     */
    public void setReverseDirectoryInfo(MultiServiceAccount number, ReverseDirectoryInfo info) {
        String value = number.getKey();
        String str = TAG;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("putReverseDirectoryInfo(");
        stringBuilder.append(value);
        stringBuilder.append(") : ");
        stringBuilder.append(info);
        if (value != null) {
            this.reverseCache.put(value, info);
            notifyListeners();
        }
    }

    /**
     * An entry with an empty name counts as no info and returns null, but stays cached.
     */
    public ReverseDirectoryInfo getReverseDirectoryInfo(MultiServiceAccount number) {
        if (!TextUtils.isEmpty(number.getKey())) {
            ReverseDirectoryInfo cachedInfo = getCachedReverseDirectoryInfo(number, DialerTimers.getInstance().getReverseDirectoryRelevantTime());
            if (cachedInfo != null && TextUtils.isEmpty(cachedInfo.getName())) {
                return null;
            }
            return cachedInfo;
        }
        return null;
    }

    public void setSpamStatus(MultiServiceAccount number, SpamStatus status) {
        String value = number.getKey();
        String str = TAG;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("setSpam(");
        stringBuilder.append(value);
        stringBuilder.append(") : ");
        stringBuilder.append(status);
        if (value != null) {
            this.spamCache.put(value, status);
            notifyListeners();
        }
    }

    /**
     * With fresh=false only the cache is read. With fresh=true the server is skipped when the
     * cached status came from the server (it has no offline status) or is a user choice.
     */
    public SpamStatus resolveSpamStatus(boolean fresh, MultiServiceAccount number, SimInfo options, boolean useLocalMap, boolean sync) {
        // The empty check uses getNumber(), while the cache lookups below use getKey().
        String key = number.getNumber();
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        if (!fresh) {
            return getSpamStatus(number);
        }
        // With useLocalMap the window is a fixed day (86400000 ms); otherwise the spam refresh
        // time.
        SpamStatus spamStatus = getCachedSpamStatus(number, useLocalMap ? 86400000L : DialerTimers.getInstance().getSpamRefreshTime());
        String str = TAG;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("getFreshSpamStatusSynchronously for ");
        stringBuilder.append(number);
        stringBuilder.append(" spamStatus=");
        stringBuilder.append(spamStatus);
        if (spamStatus != null && (spamStatus.offLineStatus == null || spamStatus.userChoice)) {
            str = TAG;
            stringBuilder = new StringBuilder();
            stringBuilder.append("getFreshSpamStatusSynchronously no spamStatus from server (");
            stringBuilder.append(spamStatus);
            stringBuilder.append(")");
            return spamStatus;
        } else {
            // The query is made with the number string and the result is picked out by that same
            // string; a number missing from the returned map gives null.
            Map spamStatus2 = SpamApi.getSpamStatus2(this.context, new String[]{key}, options, useLocalMap, sync);
            str = TAG;
            stringBuilder = new StringBuilder();
            stringBuilder.append("getFreshSpamStatusSynchronously normalizedNumber=");
            stringBuilder.append(key);
            for (Map.Entry entry : (Set<Map.Entry>) spamStatus2.entrySet()) {
                String str2 = TAG;
                StringBuilder stringBuilder2 = new StringBuilder();
                stringBuilder2.append("getFreshSpamStatusSynchronously number=");
                stringBuilder2.append((String) entry.getKey());
                stringBuilder2.append(" spamStatus=");
                stringBuilder2.append(entry.getValue());
            }
            return (SpamStatus) spamStatus2.get(key);
        }
    }

    public void setPremiumNumberInfo2(MultiServiceAccount number, PremiumNumberInfo info) {
        String value = number.getKey();
        String str = TAG;
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append("setPremiumNumberInfo(");
        stringBuilder.append(value);
        stringBuilder.append(") : ");
        stringBuilder.append(info);
        if (value != null) {
            this.premiumCache.put(value, info);
            notifyListeners();
        }
    }

    /**
     * Cache-only read against the spam relevant-time window; an empty key gives null without
     * touching the top spam list.
     */
    public SpamStatus getSpamStatus(MultiServiceAccount number) {
        return !TextUtils.isEmpty(number.getKey()) ? getCachedSpamStatus(number, DialerTimers.getInstance().getSpamRelevantTime()) : null;
    }

    /**
     * Two windows apply: the entry must be no older than timeout, and a non-premium one no older
     * than a day, both inclusive. With a 7-day timeout, a non-premium entry created 2 days ago is
     * removed and null returned, while a premium one of the same age is returned.
     */
    private PremiumNumberInfo getCachedPremiumNumberInfo(MultiServiceAccount number, long timeout) {
        String value = number.getKey();
        if (!TextUtils.isEmpty(value)) {
            PremiumNumberInfo info = (PremiumNumberInfo) this.premiumCache.get(value);
            if (info != null && System.currentTimeMillis() - timeout <= info.creationTime) {
                // Non-premium results are kept for one day at most
                if (info.isPremium || System.currentTimeMillis() - 86400000L <= info.creationTime) {
                    return info;
                }
                removePremiumNumberInfo(number);
            } else {
                removePremiumNumberInfo(number);
            }
        }
        return null;
    }

    private synchronized void removeCachedReverseDirectoryInfo(String key) {
        this.reverseCache.remove(key);
    }

    public void removeListener(ChangeListener listener) {
        this.listeners.remove(listener);
    }

    /**
     * Entries marked as errors (isSpam) are hidden from callers but kept in the cache.
     */
    public PremiumNumberInfo getPremiumNumberInfo(MultiServiceAccount number) {
        if (!TextUtils.isEmpty(number.getKey())) {
            PremiumNumberInfo cachedInfo = getCachedPremiumNumberInfo(number, DialerTimers.getInstance().getPremiumRelevantTime());
            if (cachedInfo == null || !cachedInfo.isSpam) {
                return cachedInfo;
            }
            return null;
        }
        return null;
    }

    /**
     * Without sync this is a plain cache read. With sync it tries the cache under the refresh
     * window, then queryReverseDirectory, and only if that returns null reads the cache again
     * under the relevant-time window.
     */
    public ReverseDirectoryInfo resolveReverseDirectoryInfo(boolean sync, Context context, MultiServiceAccount number, SimInfo options, boolean useCache, boolean allowServer) {
        if (!sync) {
            return getReverseDirectoryInfo(number);
        }
        DialerTimers instance = DialerTimers.getInstance();
        ReverseDirectoryInfo reverseDirectoryInfo = getCachedReverseDirectoryInfo(number, instance.getReverseDirectoryRefreshTime());
        if (reverseDirectoryInfo == null && (reverseDirectoryInfo = ReverseDirectorySettings.getInstance(context).queryReverseDirectory(context, number, options, useCache, allowServer)) == null) {
            reverseDirectoryInfo = getCachedReverseDirectoryInfo(number, instance.getReverseDirectoryRelevantTime());
        }
        return reverseDirectoryInfo;
    }

    /**
     * With fresh set, a usable cached status (not null, not an error, not outdated) goes to the
     * listener at once on the calling thread; otherwise a background request is queued and the
     * listener hears from it later, only if the permission check passes. Without fresh, the
     * listener gets the cache-only result, which may be null. stopIfNoResult is passed on as the
     * request's last flag.
     */
    public void getSpamStatusAsynchronously(boolean fresh, MultiServiceAccount number, SpamStatusListener listener, SimInfo options, boolean useLocalMap, boolean stopIfNoResult) {
        String key = number.getNumber();
        if (!TextUtils.isEmpty(key)) {
            if (fresh) {
                SpamStatus spamStatus = getCachedSpamStatus(number, DialerTimers.getInstance().getSpamRefreshTime());
                if (spamStatus == null || spamStatus.error || spamStatus.isOutdated()) {
                    String str = TAG;
                    StringBuilder stringBuilder = new StringBuilder();
                    stringBuilder.append("No valid spam status for ");
                    stringBuilder.append(key);
                    stringBuilder.append(" ");
                    stringBuilder.append(spamStatus);
                    stringBuilder.append(" : enforce getSpamStatus ");
                    MultiserviceRequests.getSpamStatus(this.context, number, listener, options, useLocalMap, stopIfNoResult);
                    return;
                }
                String str2 = TAG;
                StringBuilder stringBuilder2 = new StringBuilder();
                stringBuilder2.append("Valid spam status for ");
                stringBuilder2.append(key);
                stringBuilder2.append(" =");
                stringBuilder2.append(spamStatus);
                stringBuilder2.append(" : do not ask server");
                if (listener != null) {
                    listener.onSpamStatus(spamStatus);
                    return;
                }
                return;
            }
            String str3 = TAG;
            StringBuilder stringBuilder3 = new StringBuilder();
            stringBuilder3.append("getFreshSpamStatusAsynchronously cannot send number ");
            stringBuilder3.append(number);
            if (listener != null) {
                listener.onSpamStatus(getSpamStatus(number));
            }
        }
    }

    /**
     * A cached entry that is not premium reports as null, the same as "no info".
     */
    public PremiumNumberInfo resolvePremiumNumberInfo(boolean sync, MultiServiceAccount number, SimInfo options, boolean useLocalMap, boolean background) {
        String key = number.getNumber();
        if (TextUtils.isEmpty(key)) {
            return null;
        }
        if (!sync) {
            return getPremiumNumberInfo(number);
        }
        PremiumNumberInfo info = getCachedPremiumNumberInfo(number, DialerTimers.getInstance().getPremiumRefreshTime());
        // A cache miss is answered straight from fetchPremiumInfo's entry for this number, without
        // the non-premium filtering applied to cached entries below.
        if (info == null) {
            return (PremiumNumberInfo) PremiumNumberRequester.fetchPremiumInfo(this.context, new String[]{key}, options, useLocalMap, background).entries.get(key);
        }
        return !info.isPremium ? null : info;
    }

    /**
     * The listener is called without a null check, so it must not be null. On a cache miss it is
     * passed to the queued request instead of being called here.
     */
    public void getPremiumNumberInfoAsynchronously(boolean fresh, MultiServiceAccount number, PremiumNumberListener listener, SimInfo options, boolean useLocalMap, boolean useServer) {
        if (!TextUtils.isEmpty(number.getNumber())) {
            if (fresh) {
                PremiumNumberInfo info = getCachedPremiumNumberInfo(number, DialerTimers.getInstance().getPremiumRefreshTime());
                if (info == null) {
                    MultiserviceRequests.getPremiumNumberInfo(this.context, number, listener, options, useLocalMap, useServer);
                } else if (!info.isPremium) {
                    listener.onPremiumNumberInfo(null);
                } else {
                    listener.onPremiumNumberInfo(info);
                }
            } else {
                listener.onPremiumNumberInfo(getPremiumNumberInfo(number));
            }
        }
    }

    /**
     * Memoized per raw string: a stored account is returned at once. Otherwise the anonymous-call
     * prefix is removed, the rest is cleaned and stripped of separators, and the result parsed
     * with the default region. A possible short number keeps the original string, prefix included,
     * unless the +33 branch applies; any other parsable number, an unparsable one or an empty one
     * uses the stripped digits. Each result is stored under the raw string.
     */
    public MultiServiceAccount getNormalizedNumber(String number) {
        if (this.normalizedNumbers.containsKey(number)) {
            Object normalizedNumber = this.normalizedNumbers.get(number);
            if (normalizedNumber != null) {
                return (MultiServiceAccount) normalizedNumber;
            }
        }
        AnonymousConfig config = MultiServiceConfig.getInstance().anonymousService;
        MultiServiceAccount account;

        String cleanedNumber = "";
        // With no anonymous config the prefix is empty, which every string starts with, so
        // substring(0) leaves the number unchanged.
        String anonymousPrefix = config != null ? config.getClirPrefix() : cleanedNumber;
        String unprefixedNumber = number != null && number.startsWith(anonymousPrefix) ? number.substring(anonymousPrefix.length()) : number;
        String strippedNumber = PhoneNumberUtils.stripSeparators(PhoneNumberCleaner.clean(unprefixedNumber));
        // An empty result becomes an account with an empty number, still memoized under the raw
        // string.
        if (TextUtils.isEmpty(strippedNumber)) {
            if (strippedNumber != null) {
                cleanedNumber = strippedNumber;
            }
        } else {
            try {
                PhoneNumberUtil instance = PhoneNumberUtil.getInstance();
                PhoneNumber parsedNumber = instance.parse(strippedNumber, this.defaultRegion);
                if (ShortNumberInfo.getInstance().isPossibleShortNumber(parsedNumber)) {
                    // French numbers are kept in national format
                    if (number != null && number.startsWith("+33")) {
                        account = new MultiServiceAccount(instance.format(parsedNumber, PhoneNumberFormat.NATIONAL), this.defaultRegion);
                    } else {
                        account = new MultiServiceAccount(number, this.defaultRegion);
                    }
                    this.normalizedNumbers.put(number, account);
                    return account;
                }
                cleanedNumber = strippedNumber;
            } catch (NumberParseException e) {
                cleanedNumber = strippedNumber;
            }
        }
        account = new MultiServiceAccount(cleanedNumber, this.defaultRegion);
        this.normalizedNumbers.put(number, account);
        return account;
    }

    /**
     * No duplicate check: a listener added twice is called twice per change.
     */
    public void addListener(ChangeListener listener) {
        this.listeners.add(listener);
    }
}
