/*
 * Keeps a process-wide registry of spheres, indexed both by name and by each phone account handle
 * they hold, and tracks one current sphere. The SphereStore accessors for a single sphere are
 * forwarded to that current sphere. init must run before getInstance or any static helper that
 * calls it. addSphere and unregisterSphere update both maps, pick or repair the current sphere,
 * persist its name through SphereSettings and tell the FilterUpdater. switchSphere runs a switch
 * in a fixed order: change the sphere, apply its stored theme, refresh, record analytics, then
 * call the callback given to init. The per-name setters write to a registered sphere or, for an
 * unregistered name, fall back to SphereSettings.
 */
package com.orange.phone.sphere;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.telecom.PhoneAccountHandle;
import android.util.ArrayMap;
import android.view.View;

import com.orange.phone.sphere.analytics.SphereBundles;
import com.orange.phone.sphere.provider.SphereSettings;
import com.orange.phone.themes.EmbeddedTheme;
import com.orange.phone.themes.activity.ThemePreferences;
import com.orange.phone.util.NetworkUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Methods that take no sphere name read or write currentSphere, so they follow every switch; the
 * methods that take a name work across all registered spheres.
 */
public class SphereManager implements SphereStore {
    /**
     * Stays null until init, so getInstance returns null before then and the static type helpers
     * would fail on their default branch.
     */
    private static SphereManager sInstance;
    /**
     * Keyed by each sphere's getId2; this is the authoritative list of registered spheres.
     */
    private final Map spheresByName = new ArrayMap();
    /**
     * Each account handle of a registered sphere points back to that sphere; addSphere and
     * unregisterSphere keep it in step with spheresByName.
     */
    private final Map spheresByHandle = new ArrayMap();
    /**
     * Placeholder named "empty" that is current while no real sphere is chosen; it is never put in
     * spheresByName, so hasSphere("empty") is false.
     */
    private final Sphere emptySphere;
    private Sphere currentSphere;
    private final FilterUpdater notifier;
    /**
     * A requested sphere name that getCurrentSphereName honours once, within three seconds of
     * pendingSince.
     */
    private String pendingSphere;
    private long pendingSince;
    private boolean dirty;
    private final SphereSettings preferences;
    private final ThemePreferences themeManager;
    /**
     * Supplied by init and may be null; switchSphere calls it last, after a successful switch.
     */
    private final Refreshable2 callback;
    /**
     * Set through setActive and read by isReady; it is a manager-level flag, separate from
     * currentSphere.isActive().
     */
    private boolean enabled;

    private SphereManager(Context context, Refreshable2 refreshable) {
        preferences = SphereSettings.getInstance(context);
        emptySphere = new SphereImpl(preferences, "empty", 0, 0, 0, new ArrayList(), new ArrayList(), "", false);
        currentSphere = emptySphere;
        notifier = new FilterUpdater(this);
        themeManager = ThemePreferences.getInstance();
        // The manager registers itself with the theme preferences while it is being built, so it
        // is already listening before any sphere is added.
        themeManager.addListener(this);
        callback = refreshable;
    }

    /**
     * Returns true once any registered sphere reports isCached (the flag setEnabledFor writes) and
     * false when none is registered; names come from the key set, so every lookup hits a real
     * sphere.
     */
    public static boolean hasEnabledSphere() {
        SphereManager sphereManager = getInstance();
        for (String sphereName : (Set<String>) sphereManager.getSphereNames()) {
            if (sphereManager.getSphereByName(sphereName).isCached())
                return true;
        }
        return false;
    }

    private void clearCurrentSphere() {
        currentSphere = emptySphere;
    }

    /**
     * Only the first call builds the instance; later calls ignore their context and refreshable.
     * The instance is also published to SphereHolder.
     */
    public static void init(Context context, Refreshable2 refreshable) {
        if (sInstance == null) {
            sInstance = new SphereManager(context, refreshable);
            SphereHolder.setInstance(sInstance);
        }
    }

    private boolean hasHandle(PhoneAccountHandle phoneAccountHandle) {
        return spheresByHandle.containsKey(phoneAccountHandle);
    }

    /**
     * Refuses, leaving everything unchanged, when the name is already current or not registered;
     * otherwise it changes the sphere and persists the name, but applies no theme and runs no
     * refresh, which switchSphere adds.
     */
    private boolean switchTo(String sphereName) {
        if (currentSphere.getId2().equals(sphereName)) {
            String message = "Cannot switch to the current sphere: " + sphereName;
            return false;
        }
        Sphere sphere = (Sphere) spheresByName.get(sphereName);
        if (sphere == null) {
            String message = "Cannot switch to a missing sphere: " + sphereName;
            return false;
        }
        currentSphere = sphere;
        preferences.setGlobalSphere(sphere.getId2());
        return true;
    }

    /**
     * The pending name is cleared even when it has expired, so a stale request is dropped and a
     * second call returns null.
     */
    private String consumePendingSphere() {
        String pending = hasPendingSwitch() ? pendingSphere : null;
        pendingSphere = null;
        return pending;
    }

    public static SphereManager getInstance() {
        return sInstance;
    }

    /**
     * An unknown handle falls back to the first sphere in the map's iteration order, or to
     * emptySphere when nothing is registered; use findSphereForHandle to get null instead.
     */
    public Sphere getSphereForHandle(PhoneAccountHandle phoneAccountHandle) {
        Sphere sphere = (Sphere) spheresByHandle.get(phoneAccountHandle);
        if (sphere != null) {
            return sphere;
        }
        return spheresByName.isEmpty() ? emptySphere : (Sphere) spheresByName.values().iterator().next();
    }

    public String getSphereNameForHandle(PhoneAccountHandle phoneAccountHandle) {
        return getSphereForHandle(phoneAccountHandle).getId2();
    }

    public Sphere findSphereForHandle(PhoneAccountHandle phoneAccountHandle) {
        return (Sphere) spheresByHandle.get(phoneAccountHandle);
    }

    @Override
    public String getName() {
        return currentSphere.getName();
    }

    /**
     * Pairs with setColorFor: a registered sphere stores the value as its sort order, while an
     * unregistered name reads the color saved in SphereSettings.
     */
    public int getColor(String sphereName) {
        return hasSphere(sphereName) ? getSphereByName(sphereName).getSortOrder() : preferences.getColor(sphereName);
    }

    /**
     * Falls back the same way as getSphereForHandle, so callers get a non-null sphere even for an
     * unknown name.
     */
    public Sphere getSphereByName(String sphereName) {
        Sphere sphere = (Sphere) spheresByName.get(sphereName);
        if (sphere != null) {
            return sphere;
        }
        return spheresByName.isEmpty() ? emptySphere : (Sphere) spheresByName.values().iterator().next();
    }

    @Override
    public int getSortOrder() {
        return currentSphere.getSortOrder();
    }

    /**
     * Example: with sim_1 current and sim_2 also registered, unregister("sim_1") drops sim_1 and
     * its handles, then switches to and persists sim_2.
     */
    public void unregisterSphere(String sphereName) {
        if (spheresByName.containsKey(sphereName)) {
            Sphere sphere = (Sphere) spheresByName.get(sphereName);
            spheresByName.remove(sphereName);
            PhoneAccountHandle phoneAccountHandle;
            // The update clause removes each handle just after the body reads it, so every account
            // of the removed sphere leaves spheresByHandle.
            for (Iterator iterator = sphere.getAccounts().iterator(); iterator.hasNext(); spheresByHandle.remove(phoneAccountHandle))
                phoneAccountHandle = (PhoneAccountHandle) iterator.next();

            notifier.updateAll();
            String message = "unregisterSphere, sphere = " + sphere + ", currentSphere = " + currentSphere.getId2();
        }
        // Runs even when the name was not registered, so naming a missing but persisted sphere
        // also moves the selection; when no sphere is left, or switchTo refuses because the first
        // remaining sphere is already current, emptySphere becomes current.
        if (sphereName.equals(currentSphere.getId2()) || sphereName.equals(preferences.getSphere())) {
            if (spheresByName.isEmpty() || !switchTo((String) spheresByName.keySet().iterator().next()))
                clearCurrentSphere();
            String message;
            message = "trying to unregister the current or a missing persisted sphere " + sphereName;
            message = "--> automatically switch to the sphere : " + currentSphere.getId2();
        }
    }

    @Override
    public String getFilter() {
        return currentSphere.getFilter();
    }

    @Override
    public int getTint() {
        return currentSphere.getTint();
    }

    /**
     * A new list, so callers may change it; while emptySphere is current, nothing is removed
     * because "empty" is never a key.
     */
    public List getOtherSphereNames() {
        List names = new ArrayList(spheresByName.keySet());
        names.remove(getId2());
        return names;
    }

    /**
     * Returns the map's live values view, which changes as spheres are added or removed.
     */
    public Collection getAllSpheres() {
        return spheresByName.values();
    }

    /**
     * Collects the accounts of every registered sphere except the current one, in map order.
     */
    public List getHandlesOfOtherSpheres() {
        ArrayList list = new ArrayList();
        for (String sphereName : (Set<String>) getSphereNames()) {
            if (!sphereName.equals(currentSphere.getId2())) {
                list.addAll(getSphereByName(sphereName).getAccounts());
            }
        }

        return list;
    }

    public Set getSphereNames() {
        return spheresByName.keySet();
    }

    /**
     * Example: after setPendingSphere("sim_2") with sim_2 registered, a call one second later
     * returns "sim_2" and a second call returns the current id; an unregistered pending name is
     * ignored.
     */
    public String getCurrentSphereName() {
        String pending = consumePendingSphere();
        return pending == null || !hasSphere(pending) ? currentSphere.getId2() : pending;
    }

    // A pending switch is only honoured for three seconds after it was requested.
    public boolean hasPendingSwitch() {
        // Example: requested at time t, this is true at t+2999 ms and false from t+3000 ms.
        return pendingSphere != null && System.currentTimeMillis() - pendingSince < 3000L;
    }

    public boolean isAliasSelected() {
        return isAlias(getId2());
    }

    public boolean isDefaultPending() {
        // Reads the raw field, so unlike hasPendingSwitch it does not expire after three seconds.
        return "default".equals(pendingSphere);
    }

    public boolean isDirty() {
        return dirty;
    }

    public boolean hasMultipleSpheres() {
        return spheresByName.keySet().size() > 1;
    }

    public boolean isReady() {
        return enabled;
    }

    public static boolean isAlias(String sphereName) {
        return "alias".equals(sphereName);
    }

    public static boolean isDefaultOrSim1(String sphereName) {
        return "default".equals(sphereName) || "sim_1".equals(sphereName);
    }

    @Override
    public boolean hasSphere(String sphereName) {
        return spheresByName.containsKey(sphereName);
    }

    /**
     * Scans SphereStore.SPECIAL_KEYS rather than the registered spheres and keeps the names whose
     * findIndex value equals the argument; findIndex falls back to SphereSettings, so unregistered
     * names can match.
     */
    public List getSphereNamesOfType(int type) {
        List list = new ArrayList();
        for (String sphereName : (List<String>) SphereStore.SPECIAL_KEYS)
            if (findIndex(sphereName) == type)
                list.add(sphereName);

        return list;
    }

    @Override
    public List getAccounts() {
        return currentSphere.getAccounts();
    }

    /**
     * Gives an empty string for an unregistered name, otherwise the sphere's getFilter value.
     */
    public String getIconNameFor(String sphereName) {
        Sphere sphere = (Sphere) spheresByName.get(sphereName);
        if (sphere == null)
            return "";
        return sphere.getFilter();
    }

    @Override
    public String getAlias() {
        return currentSphere.getAlias();
    }

    /**
     * Only records the request and its time; nothing switches. Passing null cancels it, because
     * hasPendingSwitch then returns false.
     */
    public void setPendingSphere(String sphereName) {
        pendingSphere = sphereName;
        pendingSince = System.currentTimeMillis();
    }

    @Override
    public void addSphere(String id, List accounts, List color, int themeId, int tint, int sortOrder, String filter, boolean cached) {
        // The arguments are passed in the SphereImpl constructor's order, which differs from this
        // method's parameter order.
        addSphere(new SphereImpl(preferences, id, themeId, tint, sortOrder, accounts, color, filter, cached));
    }

    /**
     * Pairs with findIndex: a registered sphere keeps the value as its tint, while an unregistered
     * name stores it in SphereSettings.
     */
    public void setThemeIdFor(String sphereName, int color) {
        if (hasSphere(sphereName))
            getSphereByName(sphereName).setTint(color);
        else
            preferences.setCurrentThemeId(sphereName, color);
    }

    @Override
    public String lookupName(String sphereName) {
        return hasSphere(sphereName) ? getSphereByName(sphereName).getName() : preferences.getName(sphereName);
    }

    @Override
    public Sphere getCurrentSphere() {
        // Looks the current id up again, so while emptySphere is current this gives the first
        // registered sphere, or emptySphere when the map is empty.
        return getSphereByName(getId2());
    }

    /**
     * Example: with "sim_2" persisted, adding sim_1 first makes it current because the placeholder
     * is current, but the persisted name stays sim_2; adding sim_2 later makes sim_2 current.
     */
    private void addSphere(Sphere sphere) {
        spheresByName.put(sphere.getId2(), sphere);
        PhoneAccountHandle handle;
        // The update clause stores each handle after the body reads it, pointing every account of
        // the new sphere at it.
        for (Iterator iterator = sphere.getAccounts().iterator(); iterator.hasNext(); spheresByHandle.put(handle, sphere))
            handle = (PhoneAccountHandle) iterator.next();

        // A persisted "empty" means nothing was chosen yet, so the new sphere becomes current and
        // its name is saved.
        if ("empty".equals(preferences.getSphere())) {
            currentSphere = sphere;
            preferences.setGlobalSphere(sphere.getId2());
        } else if (sphere.getId2().equals(preferences.getSphere())) {
            currentSphere = sphere;
        }
        if ("empty".equals(currentSphere.getId2()))
            currentSphere = sphere;
        notifier.updateAll();
        String message = "register new sphere, sphere = " + sphere.getId2() + ", themeId = " + sphere.getTint() + ", currentSphere = " + currentSphere.getId2() + ", currentThemeId = " + currentSphere.getTint();
    }

    @Override
    public void setTint(int tint) {
        currentSphere.setTint(tint);
    }

    @Override
    public List getSelectedAccounts() {
        return currentSphere.getSelectedAccounts();
    }

    @Override
    public void setSortOrder(int sortOrder) {
        currentSphere.setSortOrder(sortOrder);
    }

    @Override
    public void setName(String name) {
        currentSphere.setName(name);
    }

    public void setNameFor(String sphereName, String name) {
        if (hasSphere(sphereName))
            getSphereByName(sphereName).setName(name);
        else
            preferences.setName(sphereName, name);
    }

    @Override
    public int getIconRes() {
        return currentSphere.getIconRes();
    }

    @Override
    public boolean isCached() {
        return currentSphere.isCached();
    }

    @Override
    public String getId2() {
        return currentSphere.getId2();
    }

    public void setDirty(boolean flag) {
        dirty = flag;
    }

    @Override
    public void setCached(boolean cached) {
        currentSphere.setCached(cached);
    }

    @Override
    public void setAlias(String sphereName) {
        currentSphere.setAlias(sphereName);
    }

    /**
     * Maps the id to an index and then to a SphereType; any other name gets SPHERE_DEFAULT_ACTIVE
     * only when more than one sphere is registered and this sphere is active.
     */
    public static int getSphereTypeOf(Sphere sphere) {
        String sphereName = sphere.getId2();
        int sphereIndex;
        switch (sphereName) {
            case "alias":
                sphereIndex = 2;
                break;

            case "sim_1":
                sphereIndex = 0;
                break;

            case "sim_2":
                sphereIndex = 1;
                break;

            default:
                sphereIndex = -1;
                break;
        }
        if (sphereIndex != 0) {
            if (sphereIndex != 1) {
                if (sphereIndex != 2) {
                    if (getInstance().hasMultipleSpheres() && sphere.isActive())
                        return SphereType.SPHERE_DEFAULT_ACTIVE;
                    return SphereType.SPHERE_DEFAULT;
                }
                return SphereType.SPHERE_ALIAS;
            }
            return SphereType.SPHERE_SIM_2;
        }
        return SphereType.SPHERE_SIM_1;
    }

    @Override
    public boolean isActive() {
        return currentSphere.isActive();
    }

    @Override
    public void removeSpheres(String... spheres) {
        String[] names = spheres;
        int count = spheres.length;
        for (int index = 0; index < count; index++) {
            String sphereName = names[index];
            unregisterSphere(sphereName);
        }
    }

    /**
     * Scans every sphere's accounts and matches both the short flattened component name and the
     * exact, case-sensitive handle id; returns null when either argument is null or nothing
     * matches.
     */
    public Sphere findSphereByHandle(String componentName, String handle) {
        if (componentName != null && handle != null) {
            for (Iterator itr = spheresByName.values().iterator(); itr.hasNext(); ) {
                Sphere sphere = (Sphere) itr.next();
                for (Iterator iterator = sphere.getAccounts().iterator(); iterator.hasNext(); ) {
                    PhoneAccountHandle phoneAccountHandle = (PhoneAccountHandle) iterator.next();
                    if (componentName.equals(phoneAccountHandle.getComponentName().flattenToShortString()) && handle.equals(phoneAccountHandle.getId()))
                        return sphere;

                }

            }

        }
        return null;
    }

    /**
     * Sets the icon resource on a registered sphere only; unknown names are ignored and nothing is
     * saved to SphereSettings.
     */
    public void setSphereColorFor(String sphereName, int color) {
        Sphere sphere = (Sphere) spheresByName.get(sphereName);
        if (sphere != null)
            sphere.setIconRes(color);
    }

    /**
     * Concatenates the accounts in list order, keeping duplicates.
     */
    public static List getHandlesOf(List spheres) {
        List list = new ArrayList();
        for (Iterator iterator = spheres.iterator(); iterator.hasNext();) {
            Sphere sphere = (Sphere) iterator.next();
            list.addAll(sphere.getAccounts());
        }

        return list;
    }

    /**
     * Does nothing when there is no other sphere; with exactly one other it switches straight to
     * it, otherwise a popup lets the user choose. A successful switch recreates the activity.
     */
    public void showSpherePicker(final Activity activity, View button, final Map stats) {
        List others = getOtherSphereNames();
        if (others.isEmpty())
            return;
        final Refreshable action = recreateAction(activity);
        if (others.size() == 1) {
            switchSphere(activity, (String) others.get(0), action);
        } else {
            showPicker(activity, action, button, stats);
        }
    }
    
    public void switchAndRecreate(Activity activity, String sphereName) {
        switchSphere(activity, sphereName, recreateAction(activity));
    }

    /**
     * The popup's selection handler hands the chosen sphere's id to switchSphere with the caller's
     * refreshable.
     */
    public void showPicker(Context context, Refreshable refreshable, View anchor, Map stats) {
        if (getOtherSphereNames().isEmpty())
            return;
        SpherePopup
                .show(context, anchor, (sphere) -> switchSphere(context, sphere.getId2(), refreshable), stats);
    }

    public void switchSphere(Context context, String sphereName, Refreshable action) {
        // Captured before switchTo overwrites currentSphere, so analytics can record the sphere it
        // came from.
        Sphere previousSphere = currentSphere;
        // A refused switch stops here: no theme, refresh, analytics or callback runs.
        if (!switchTo(sphereName))
            return;
        themeManager.applyStoredTheme(context, currentSphere.getId2(), currentSphere.getTint());
        if (action != null)
            action.refresh();
        SphereBundles.trackSwitch(context, previousSphere.getId2(), currentSphere.getId2());
        if (callback != null)
            callback.refresh();
    }

    /**
     * Shows the hourglass overlay before recreating the activity; it runs only after a switch has
     * succeeded.
     */
    private Refreshable recreateAction(Activity activity) {
        return () -> {
            OverlayProgressBarActivity.startHourglass(activity);
            activity.recreate();
        };
    }

    @Override
    public int findIndex(String sphereName) {
        // Reads a registered sphere's tint, or else the theme id saved in SphereSettings;
        // onThemeInstalled treats 0 here as no theme assigned yet.
        return hasSphere(sphereName) ? getSphereByName(sphereName).getTint() : preferences.getCurrentThemeId(sphereName);
    }

    @Override
    public void setSelectedAccounts(List handles) {
        currentSphere.setSelectedAccounts(handles);
    }

    @Override
    public boolean isEnabled() {
        return currentSphere.isEnabled();
    }

    @Override
    public void setIconRes(int themeId) {
        currentSphere.setIconRes(themeId);
    }

    public void setColorFor(String sphereName, int color) {
        if (hasSphere(sphereName))
            getSphereByName(sphereName).setSortOrder(color);
        else
            preferences.setColor(sphereName, color);
    }

    /**
     * A registered sphere stores the flag as its cached state, which hasEnabledSphere reads; for
     * an unregistered name it is saved as the DND setting.
     */
    public void setEnabledFor(String sphereName, boolean enabled) {
        if (hasSphere(sphereName))
            getSphereByName(sphereName).setCached(enabled);
        else
            preferences.setDndEnabled(sphereName, Boolean.valueOf(enabled));
    }

    @Override
    public Drawable getIcon(Context context) {
        return currentSphere.getIcon(context);
    }

    @Override
    public void onThemeInstalled(Context context, EmbeddedTheme theme, int color) {
        String sphereName = theme.getSphereName();
        int themeId = theme.getThemeId();

        String message = "onEmbeddedThemeInstalled : sphere : " + sphereName + ", themeId : " + themeId + ", color : " + color;

        if (!SphereStore.SPECIAL_KEYS.contains(sphereName)) {
            String message2 = "Installation of embedded theme for unknown sphere : " + sphereName;
            return;
        }
        preferences.setEmbeddedThemeId(sphereName, themeId);
        if ("default".equals(sphereName))
            return;
        int currentThemeId = findIndex(sphereName);
        if (currentThemeId == 0 || currentThemeId == themeId) {
            setThemeIdFor(sphereName, themeId);
            setColorFor(sphereName, color);
            themeManager.assignTheme(context, sphereName, themeId, theme.getThemeData());
        }
    }

    @Override
    public void onThemeResourceChanged(String spec, int themeId, int defaultThemeId, int color) {
        String message = "onThemeUpdate : sphere : " + spec + ", themeId : " + themeId + ", color : " + color;

        if ("empty".equals(spec)) {
            emptySphere.setTint(themeId);
            emptySphere.setSortOrder(color);
        } else {
            setColorFor(spec, color);
            setThemeIdFor(spec, themeId);
        }
    }

    /**
     * Like getSphereTypeOf, but an ordinary name uses the aliasSelected flag instead of
     * sphere.isActive(), and the SIM and default types switch to their Wi-Fi variants when Wi-Fi
     * calling is on for slot 0, slot 1, or in general.
     */
    public static int getSphereType(Context context, String sphereName, boolean aliasSelected) {
        byte sphereIndex;
        switch(sphereName) {
            case "sim_1":
                sphereIndex = 0;
                break;

            case "sim_2":
                sphereIndex = 1;
                break;

            case "alias":
                sphereIndex = 2;
                break;

            default: {
                sphereIndex = -1;
                break;
            }
        }
        if (sphereIndex != 0) {
            if (sphereIndex != 1) {
                if (sphereIndex != 2) {
                    if (getInstance().hasMultipleSpheres() && aliasSelected)
                        return SphereType.DEFAULT_MULTIPLE;
                    else
                        return NetworkUtils.isWifiCallingEnabled(context) ? SphereType.DEFAULT_WIFI : SphereType.DEFAULT;
                }
                return SphereType.ALIAS;
            }
            return NetworkUtils.isWifiCallingEnabledForSlot(context, 1) ? SphereType.SIM_2_WIFI : SphereType.SIM_2;
        }
        return NetworkUtils.isWifiCallingEnabledForSlot(context, 0) ? SphereType.SIM_1_WIFI : SphereType.SIM_1;
    }

    /**
     * The call button icon of a sphere, as getSphereType gives it but without the Wi-Fi variants,
     * which need a context.
     */
    public static int getPreferredType(Sphere sphere) {
        switch (sphere.getId2()) {
            case "sim_1":
                return SphereType.SIM_1;
            case "sim_2":
                return SphereType.SIM_2;
            case "alias":
                return SphereType.ALIAS;
            default:
                return getInstance().hasMultipleSpheres() && sphere.isActive()
                        ? SphereType.DEFAULT_MULTIPLE : SphereType.DEFAULT;
        }
    }

    /**
     * Returns null when the handle is not registered or no account id matches. Otherwise it finds
     * the first account whose id matches ignoring case and returns the getSelectedAccounts element
     * at the same index, so the two lists must stay index-aligned. Example: accounts [A, B],
     * selected [3, 9] and handle id "b" give 9.
     */
    public Integer getThemeIdForHandle(PhoneAccountHandle handle) {
        if (hasHandle(handle)) {
            Sphere sphere = getSphereByName(getSphereNameForHandle(handle));
            List accounts = sphere.getAccounts();
            for (int i = 0; i < accounts.size(); i++) {
                if (((PhoneAccountHandle) accounts.get(i)).getId().equalsIgnoreCase(handle.getId()))
                    return (Integer) sphere.getSelectedAccounts().get(i);
            }

        }
        return null;
    }

    @Override
    public void setActive(boolean enabled) {
        // Sets the manager-level flag read by isReady; unlike the other overrides it does not
        // touch currentSphere.
        this.enabled = enabled;
    }

    /**
     * Replaces the selected accounts of a registered sphere, which getThemeIdForHandle reads by
     * index; unknown names are ignored.
     */
    public void setHandlesFor(String sphereName, List handles) {
        Sphere sphere = (Sphere) spheresByName.get(sphereName);
        if (sphere != null)
            sphere.setSelectedAccounts(handles);
    }
}
