/*
 * Holds process-wide state for a set of server-driven services. After init builds the single
 * instance, each typed service and each generic service loads its own state from the shared
 * default preferences. This class keeps the global switches (user-disabled, cgu-disabled,
 * build-enabled) and the fetch timing values, mirrored both in memory and in preferences. The bulk
 * operations activate, deactivateByUser, deactivateByCgu, reactivate, enableAvailable and
 * resetServices move services between states, persist the matching switch and notify the
 * registered ServiceEventListeners. Listeners are also notified when the first-config-done or
 * new-service keys change, so any writer of those keys triggers callbacks.
 */
package com.orange.phone.settings.multiservice;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.text.TextUtils;

import com.orange.phone.emergency.EmergencyNumbers;
import com.orange.phone.settings.multiservice.ServiceConfig.State;
import com.orange.phone.settings.multiservice.ServiceConfig.StateChangeReason;
import com.orange.phone.util.UserUnlockUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Keeps track of the state of server-side enabled and disabled app services.
 * Values are persisted in {@link SharedPreferences}.
 * <p>
 * This class is a singleton, because we want a unique instance (and unique persistence store). It is created by
 * the {@link #init} method.
 */
public class MultiServiceConfig {

    /**
     * Set once by init and never replaced, so getInstance returns null until init has run with the
     * user unlocked.
     */
    private static MultiServiceConfig instance;

    /**
     * Default preferences of the application context. Every service object receives this same
     * store, so their state keys and this class's keys share one namespace.
     */
    private SharedPreferences prefs;
    public AnalyticsConfig analyticsService;
    public AntispamConfig antispamService;
    public PremiumNumberService premiumNumberService;
    public ReverseDirectoryService reverseDirectoryService;
    public AnonymousConfig anonymousService;
    public EmergencyNumberConfig emergencyNumberService;
    public ThemeConfig themeService;
    public AliasConfig aliasService;
    /**
     * Maps a service id string to its GenericServiceConfig, rebuilt from the ';'-joined id list
     * stored in preferences.
     */
    public HashMap genericServices;
    private boolean userDisabled;
    private boolean cguDisabled;
    private boolean debugBuild;
    private boolean buildEnabled;
    /**
     * ttl, lastConfigTime and lastSuccessTime are each mirrored under their own preference key by
     * their setters and are reloaded in the constructor with 0 as the default.
     */
    private long ttl;
    private long lastConfigTime;
    private long lastSuccessTime;
    private boolean hasNewService;
    private boolean bannerDismissed;
    private boolean wasOrangeSim;
    private boolean firstConfigDone;
    /**
     * Raw list of ServiceEventListener. addListener skips duplicates, and callbacks run in
     * registration order on the calling thread.
     */
    private List listeners;
    /**
     * Kept in a field because SharedPreferences holds registered listeners weakly; a lambda
     * referenced only locally could be collected and stop firing.
     */
    private SharedPreferences.OnSharedPreferenceChangeListener prefsListener;

    private MultiServiceConfig(Context context, boolean buildEnabled, boolean debugBuild) {
        // While the user is still locked, construction stops here, leaving prefs, listeners and
        // every service field null; init does not store such an instance.
        if (!UserUnlockUtils.isUserUnlocked2(context)) {
            return;
        }

        this.buildEnabled = buildEnabled;
        this.debugBuild = debugBuild;
        prefs = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        // Each value falls back to false or 0 when its key has never been written, as on a fresh
        // install.
        userDisabled = prefs.getBoolean("IsDisabledByUser", false);
        cguDisabled = prefs.getBoolean("IsDisabledByCGU", false);
        firstConfigDone = prefs.getBoolean("IsMultiServiceFirstConfigDone", false);
        lastConfigTime = prefs.getLong("MultiServiceServerLastConfigTime", 0L);
        ttl = prefs.getLong("MultiServiceServerTtl", 0L);
        lastSuccessTime = prefs.getLong("MultiServiceLastConfigSuccessTime", 0L);
        hasNewService = prefs.getBoolean("HasNewAvailableService", false);
        bannerDismissed = prefs.getBoolean("HasDismissedAvailableServiceBanner", false);
        wasOrangeSim = prefs.getBoolean("WasOrangeSim", false);
        listeners = new ArrayList();
        // Reacts to the key changing, not to its new value. A change of the new-service key calls
        // onServiceStarted even when setNewAvailableService(false) caused it, and the callback
        // fires for writes from any code that uses this store.
        prefsListener = (sharedPreferences, key) -> {
            if ("IsMultiServiceFirstConfigDone".equals(key)) {
                for (ServiceEventListener l : (List<ServiceEventListener>) listeners) {
                    l.onServiceUpdated();
                }
            } else if ("HasNewAvailableService".equals(key)) {
                for (ServiceEventListener l : (List<ServiceEventListener>) listeners) {
                    l.onServiceStarted();
                }
            }
        };
        prefs.registerOnSharedPreferenceChangeListener(prefsListener);

        // Each service reads its saved state in its ServiceBase constructor, so these
        // constructions are the load step and must follow the assignment of prefs.
        analyticsService = new AnalyticsConfig(prefs);
        analyticsService.updateDataCollectionState(context);
        antispamService = new AntispamConfig(prefs);
        premiumNumberService = new PremiumNumberService(prefs);
        reverseDirectoryService = new ReverseDirectoryService(prefs);
        anonymousService = new AnonymousConfig(prefs);
        emergencyNumberService = new EmergencyNumberConfig(prefs);
        themeService = new ThemeConfig(prefs);
        aliasService = new AliasConfig(prefs);
        EmergencyNumbers.initialize(context);

        // Needs prefs set above, because it reads the stored id list.
        loadGenericServices();

        if (buildEnabled && !userDisabled && !cguDisabled) {
        }
    }

    /**
     * Synchronized and null-checked, so repeated or concurrent calls build at most one instance;
     * later calls with different flags are ignored.
     */
    public static synchronized void init(Context context, boolean buildEnabled, boolean debugBuild) {
        if (instance == null && UserUnlockUtils.isUserUnlocked2(context)) {
            instance = new MultiServiceConfig(context, buildEnabled, debugBuild);
        }
    }

    public static MultiServiceConfig getInstance() {
        return instance;
    }

    /**
     * A missing or empty list gives an empty map. "a;b;" splits into a and b because String.split
     * drops trailing empty strings, which matches the trailing ';' written by saveGenericServices;
     * a repeated id collapses into one entry.
     */
    private void loadGenericServices() {
        String genericServicesStr = prefs.getString("MultiserviceGenericServicesList", "");
        genericServices = new HashMap();
        if (!TextUtils.isEmpty(genericServicesStr)) {
            for (String genericService : genericServicesStr.split(";")) {
                genericServices.put(genericService, new GenericServiceConfig(prefs, genericService));
            }
        }
    }

    /**
     * Each id is followed by CRLF, in HashMap iteration order rather than insertion order.
     */
    public String describeGenericServices() {
        if (genericServices == null || genericServices.isEmpty()) {
            return "NONE";
        }

        StringBuilder services = new StringBuilder();
        for (Map.Entry entry : (Set<Map.Entry>) genericServices.entrySet()) {
            services.append((String) entry.getKey());
            services.append("\r\n");
        }

        return services.toString();
    }

    /**
     * Like the other setters here, this writes with apply(), so the field and the in-memory
     * preference change at once and the disk write happens asynchronously.
     */
    void setTtl(long ttl) {
        this.ttl = ttl;
        prefs.edit().putLong("MultiServiceServerTtl", ttl).apply();
    }

    /**
     * Dereferences every typed service, so it needs a fully constructed instance.
     */
    public String getDebugInfo() {

        return "multiservice mBuildEnabled " + buildEnabled + "\n" +
                "multiservice mIsUserDisabled " + userDisabled + "\n" +
                "multiservice mIsCguDisabled " + cguDisabled + "\n" +
                "multiservice last config " + getLastConfigTime() + "\n\n" +
                "antispam " + antispamService.getState().toString() + "\n" +
                "analytics " + analyticsService.getState().toString() + "\n" +
                "reverseDirectory " + reverseDirectoryService.getState().toString() + "\n" +
                "premiumNumber " + premiumNumberService.getState().toString() + "\n" +
                "anonymous " + anonymousService.getState().toString() + "\n" +
                "emergencyNumber " + emergencyNumberService.getState().toString() + "\n" +
                "theme " + themeService.getState().toString() + "\n" +
                "alias " + aliasService.getState().toString() + "\n" +
                "generic services " + describeGenericServices();
    }

    /**
     * Read from preferences on each call instead of a field, so it reflects
     * incrementFetchRetryCount and resetFetchRetryCount immediately.
     */
    public int getFetchRetryCount() {
        return prefs.getInt("FetchConfigRetryCount", 0);
    }

    public long getLastConfigTime() {
        return lastConfigTime;
    }

    long getTtl() {
        return ttl;
    }

    /**
     * Checks only three services; the others can be AVAILABLE without making this true.
     */
    public boolean hasAvailableService() {
        return antispamService.isAvailable() || premiumNumberService.isAvailable() || reverseDirectoryService.isAvailable();
    }

    /**
     * Leaves out the anonymous and emergency-number services, which shouldBeEnabled checks
     * separately.
     */
    public boolean hasEnabledService() {
        return analyticsService.isEnabled() || antispamService.isEnabled() || premiumNumberService.isEnabled() || reverseDirectoryService.isEnabled() || themeService.isEnabled() || aliasService.isEnabled();
    }

    /**
     * True when any of the eight typed services is USER_DEACTIVATED; generic services are not
     * consulted.
     */
    public boolean hasActiveService() {
        return analyticsService.isUserDeactivated() || antispamService.isUserDeactivated() || premiumNumberService.isUserDeactivated() || reverseDirectoryService.isUserDeactivated() || anonymousService.isUserDeactivated() || emergencyNumberService.isUserDeactivated() || themeService.isUserDeactivated() || aliasService.isUserDeactivated();
    }

    public boolean isBannerDismissed() {
        return bannerDismissed;
    }

    public boolean hasNewAvailableService() {
        return hasNewService;
    }

    /**
     * Tells whether the key was ever written, unlike the cached field, which reads false both when
     * the key is absent and when false was written.
     */
    boolean hasOrangeSimPref() {
        return prefs.contains("WasOrangeSim");
    }

    /**
     * Starts from 0 when the key is absent, so the first call stores 1.
     */
    void incrementFetchRetryCount() {
        int retryCount = prefs.getInt("FetchConfigRetryCount", 0);
        prefs.edit().putInt("FetchConfigRetryCount", retryCount + 1).apply();
    }

    public boolean isBuildEnabled() {
        return buildEnabled;
    }

    public boolean isUserDisabled() {
        return userDisabled;
    }

    /**
     * The same three switches are tested at the end of activate and reactivate before the config
     * job is scheduled.
     */
    public boolean isActive() {
        return buildEnabled && !userDisabled && !cguDisabled;
    }

    public boolean isFirstConfigDone() {
        return firstConfigDone;
    }

    boolean wasOrangeSim() {
        return wasOrangeSim;
    }

    void resetFetchRetryCount() {
        prefs.edit().putInt("FetchConfigRetryCount", 0).apply();
    }

    /**
     * Writes every id followed by ';', so ids a and b give "a;b;". An empty map stores "", which
     * loads back as no services.
     */
    void saveGenericServices() {
        SharedPreferences.Editor editor = prefs.edit();
        StringBuilder genericServicesStr = new StringBuilder();
        for (GenericServiceConfig service : (Collection<GenericServiceConfig>) genericServices.values()) {
            genericServicesStr.append(service.getServiceId());
            genericServicesStr.append(";");
        }
        editor.putString("MultiserviceGenericServicesList", genericServicesStr.toString()).apply();
    }

    /**
     * Always writes true, and the preference listener turns that key's change into
     * onServiceUpdated for each listener.
     */
    void markFirstConfigDone() {
        firstConfigDone = true;
        prefs.edit().putBoolean("IsMultiServiceFirstConfigDone", firstConfigDone).apply();
    }

    /**
     * A debug build forces true; otherwise any enabled or user-deactivated typed service
     * qualifies. ServiceBase.enableIfConfigured uses this to choose ENABLED over AVAILABLE.
     */
    boolean shouldBeEnabled() {
        return debugBuild || hasEnabledService() || anonymousService.isEnabled() || emergencyNumberService.isEnabled() || hasActiveService();
    }

    /**
     * Moves only USER_DEACTIVATED services back to ENABLED, so AVAILABLE, DISABLED and
     * CGU_DEACTIVATED ones stay as they are; the anonymous and emergency-number services are not
     * touched.
     */
    public void activate(Context context) {
        if (analyticsService.isUserDeactivated()) analyticsService.setState(State.ENABLED);
        analyticsService.updateDataCollectionState(context);
        if (antispamService.isUserDeactivated()) antispamService.setState(State.ENABLED);
        if (premiumNumberService.isUserDeactivated()) premiumNumberService.setState(State.ENABLED);
        if (reverseDirectoryService.isUserDeactivated()) reverseDirectoryService.setState(State.ENABLED);
        if (themeService.isUserDeactivated()) themeService.setState(State.ENABLED);
        if (aliasService.isUserDeactivated()) aliasService.setStateWithReason(State.ENABLED, StateChangeReason.USER_REQUEST);
        setUserDisabled(false);
        for (ServiceEventListener l : (List<ServiceEventListener>) listeners) {
            l.onServiceStarted();
        }

        // Reaches the instance through getInstance instead of this; for the instance built by init
        // these are the same object. The job is scheduled only if the build is enabled and the cgu
        // switch is also off.
        if (MultiServiceConfig.getInstance().isActive()) {
            MultiServiceService.scheduleConfigJob(context);
        }
    }

    /**
     * Only ENABLED services become USER_DEACTIVATED, so a later activate restores exactly these.
     * The config job is cancelled before the switch is saved, and listeners receive
     * onServiceStopped last.
     */
    public void deactivateByUser(Context context) {
        if (analyticsService.isEnabled())
            analyticsService.setState(State.USER_DEACTIVATED);
        analyticsService.updateDataCollectionState(context);
        if (antispamService.isEnabled())
            antispamService.setState(State.USER_DEACTIVATED);
        if (premiumNumberService.isEnabled())
            premiumNumberService.setState(State.USER_DEACTIVATED);
        if (reverseDirectoryService.isEnabled())
            reverseDirectoryService.setState(State.USER_DEACTIVATED);
        if (themeService.isEnabled())
            themeService.setState(State.USER_DEACTIVATED);
        if (aliasService.isEnabled())
            aliasService.setStateWithReason(State.USER_DEACTIVATED, StateChangeReason.USER_REQUEST);
        setNewAvailableService(false);
        MultiServiceService.cancelConfigJob(context);
        setUserDisabled(true);
        for (ServiceEventListener l : (List<ServiceEventListener>) listeners) {
            l.onServiceStopped();
        }
    }

    void setLastConfigTime(long lastConfigTime) {
        this.lastConfigTime = lastConfigTime;
        prefs.edit().putLong("MultiServiceServerLastConfigTime", lastConfigTime).apply();
    }

    public void setNewAvailableService(boolean hasNewService) {
        this.hasNewService = hasNewService;
        prefs.edit().putBoolean("HasNewAvailableService", hasNewService).apply();
    }

    /**
     * Clears lastConfigTime first, then disables each typed service through its own method (alias
     * with the given reason) and every generic service. Analytics is not reset, and the user and
     * cgu switches keep their values.
     */
    public void resetServices(StateChangeReason reason) {
        setLastConfigTime(0L);
        antispamService.disableAntispam();
        premiumNumberService.defaultState();
        reverseDirectoryService.defaultState();
        anonymousService.disableClir();
        emergencyNumberService.disableEmergencyNumber();
        themeService.disable();
        aliasService.disableForReason(reason);
        for (GenericServiceConfig service : (Collection<GenericServiceConfig>) genericServices.values()) {
            service.disableService();
        }
        setNewAvailableService(false);
        for (ServiceEventListener l : (List<ServiceEventListener>) listeners) {
            l.onServiceStopped();
        }
    }

    /**
     * Moves only the analytics, antispam, premium-number and reverse-directory services, and only
     * from ENABLED; the other services keep their state.
     */
    public void deactivateByCgu(Context context) {
        if (analyticsService.isEnabled())
            analyticsService.setState(State.CGU_DEACTIVATED);
        analyticsService.updateDataCollectionState(context);
        if (antispamService.isEnabled())
            antispamService.setState(State.CGU_DEACTIVATED);
        if (premiumNumberService.isEnabled())
            premiumNumberService.setState(State.CGU_DEACTIVATED);
        if (reverseDirectoryService.isEnabled())
            reverseDirectoryService.setState(State.CGU_DEACTIVATED);
        setNewAvailableService(false);
        MultiServiceService.cancelConfigJob(context);
        setCguDisabled(true);
        for (ServiceEventListener l : (List<ServiceEventListener>) listeners) {
            l.onServiceStopped();
        }
    }

    /**
     * Analytics goes to ENABLED from DISABLED or CGU_DEACTIVATED, so a user's deactivation stays;
     * the others leave only CGU_DEACTIVATED.
     */
    public void reactivate(Context context) {
        if (analyticsService.isDisabled() || analyticsService.isCguDeactivated())
            analyticsService.setState(State.ENABLED);
        analyticsService.updateDataCollectionState(context);
        if (antispamService.isCguDeactivated())
            antispamService.setState(State.ENABLED);
        if (premiumNumberService.isCguDeactivated())
            premiumNumberService.setState(State.ENABLED);
        if (reverseDirectoryService.isCguDeactivated())
            reverseDirectoryService.setState(State.ENABLED);
        // Scheduling below tests isActive, so a configuration the user disabled stays unscheduled
        // even after the cgu switch clears.
        setCguDisabled(false);
        for (ServiceEventListener l : (List<ServiceEventListener>) listeners) {
            l.onServiceStarted();
        }

        if (MultiServiceConfig.getInstance().isActive()) {
            MultiServiceService.scheduleConfigJob(context);
        }
    }

    private void setUserDisabled(boolean isUserDisabled) {
        this.userDisabled = isUserDisabled;
        prefs.edit().putBoolean("IsDisabledByUser", userDisabled).apply();
    }

    public long getLastSuccessTime() {
        return lastSuccessTime;
    }

    public void setBannerDismissed(boolean bannerDismissed) {
        this.bannerDismissed = bannerDismissed;
        prefs.edit().putBoolean("HasDismissedAvailableServiceBanner", bannerDismissed).apply();
    }

    void setWasOrangeSim(boolean orangeSim) {
        wasOrangeSim = orangeSim;
        prefs.edit().putBoolean("WasOrangeSim", orangeSim).apply();
    }

    private void setCguDisabled(boolean isCguDisabled) {
        this.cguDisabled = isCguDisabled;
        prefs.edit().putBoolean("IsDisabledByCGU", cguDisabled).apply();
    }

    /**
     * Called from ServiceBase.applyState when a service goes from AVAILABLE to DISABLED, after
     * that service has already stored DISABLED. It clears the new-service flag and sends
     * onServiceStopped only once no typed service is AVAILABLE; generic services are not checked.
     */
    void refreshServices() {
        if (!analyticsService.isAvailable() && !antispamService.isAvailable() && !premiumNumberService.isAvailable() && !reverseDirectoryService.isAvailable() && !anonymousService.isAvailable() && !emergencyNumberService.isAvailable() && !themeService.isAvailable() && !aliasService.isAvailable()) {
            setNewAvailableService(false);
            for (ServiceEventListener l : (List<ServiceEventListener>) listeners) {
                l.onServiceStopped();
            }
        }
    }

    public void removeListener(ServiceEventListener listener) {
        listeners.remove(listener);
    }

    /**
     * Promotes every AVAILABLE typed service to ENABLED and clears the user switch. Listeners
     * receive onServiceStopped here, and the job scheduling that activate performs is not done.
     */
    public void enableAvailable(Context context) {
        if (analyticsService.isAvailable()) analyticsService.setState(State.ENABLED);
        analyticsService.updateDataCollectionState(context);
        if (antispamService.isAvailable()) antispamService.setState(State.ENABLED);
        if (premiumNumberService.isAvailable()) premiumNumberService.setState(State.ENABLED);
        if (reverseDirectoryService.isAvailable()) reverseDirectoryService.setState(State.ENABLED);
        if (anonymousService.isAvailable()) anonymousService.setState(State.ENABLED);
        if (emergencyNumberService.isAvailable()) emergencyNumberService.setState(State.ENABLED);
        if (themeService.isAvailable()) themeService.setState(State.ENABLED);
        if (aliasService.isAvailable()) aliasService.setStateWithReason(State.ENABLED, StateChangeReason.USER_REQUEST);
        setNewAvailableService(false);
        setUserDisabled(false);
        for (ServiceEventListener l : (List<ServiceEventListener>) listeners) {
            l.onServiceStopped();
        }
    }

    public void setLastSuccessTime(long lastSuccessTime) {
        this.lastSuccessTime = lastSuccessTime;
        prefs.edit().putLong("MultiServiceLastConfigSuccessTime", lastSuccessTime).apply();
    }

    /**
     * contains uses equals, so an equal listener is registered only once and removeListener
     * removes that single occurrence.
     */
    public void addListener(ServiceEventListener listener) {
        if (!listeners.contains(listener))
            listeners.add(listener);
    }
}
