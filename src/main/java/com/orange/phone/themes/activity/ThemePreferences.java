/*
 * Keeps theme state in preferences through a process-wide singleton built by init and read by
 * getInstance. The state covers which theme each sphere uses, the release numbers, the installed
 * and seen flags and several one-off UI flags. Per-sphere theme ids are mirrored in an in-memory
 * map, loaded at construction for the special sphere keys and updated by assignTheme. assignTheme
 * also parses the theme's colors and optional extras XML into JSON strings stored per theme id,
 * which getCurrentThemeColors and getCurrentThemeExtras read back. Registered listeners then
 * receive the sphere, theme, release and the theme's default color.
 */
package com.orange.phone.themes.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.util.ArraySet;

import com.orange.phone.q0.ColorRes;
import com.orange.phone.settings.PreferenceStore;
import com.orange.phone.sphere.SphereStore;
import com.orange.phone.themes.EmbeddedThemeListener;
import com.orange.phone.themes.ThemeUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

public class ThemePreferences extends PreferenceStore {
    /**
     * Stays null until init runs, so getInstance returns null before that.
     */
    private static ThemePreferences sInstance = null;

    /**
     * Raw map whose values are always boxed Integers, which the cast in getSphereTheme relies on.
     */
    private Map mSphereThemes = new HashMap(); // Maps the sphere id to the theme id
    /**
     * A HashSet, so adding the same listener twice still yields one callback per notification.
     */
    private Set mListeners = new HashSet();

    private ThemePreferences(Context context) {
        super(context);
        // When the base store has no preferences the map stays empty and getSphereTheme answers 0
        // for every sphere.
        if (mPreferences != null) {
            for (String sphereId : SphereStore.SPECIAL_KEYS) {
                String sphereIdKey = "THEME_ID" + sphereId;
                // Only spheres with a stored id get an entry, so absent spheres fall back to 0 in
                // getSphereTheme rather than being pinned to a stored value.
                if (mPreferences.contains(sphereIdKey)) {
                    mSphereThemes.put(sphereId, readInteger(sphereIdKey, 0));
                }
            }
        }
    }

    /**
     * The first call wins; later calls with another context are ignored.
     */
    public static synchronized void init(Context context) {
        if (sInstance == null) {
            sInstance = new ThemePreferences(context);
        }
    }

    /**
     * Not lazy: callers get null until init has run.
     */
    public static synchronized ThemePreferences getInstance() {
        return sInstance;
    }

    /**
     * Store the theme in preferences, and notify the listeners of the new theme to apply.
     */
    public void applyTheme(Context context, String sphereId, int themeId, int themeRelease) {
        String message = "Applying theme " + themeId + " for the sphere " + sphereId;

        assignTheme(context, sphereId, themeId, themeRelease);
        notifyListeners(context, sphereId, themeId, themeRelease);
    }

    /**
     * Store the theme in preferences
     */
    public void assignTheme(Context context, String sphereId, int themeId, int themeRelease) {
        // The map is updated before persisting, so getSphereTheme reflects the new theme even if
        // reading its color files later fails.
        mSphereThemes.put(sphereId, themeId);
        storeThemeId(sphereId, themeId, themeRelease);
        // storing the colors to preferences
        if (!isDefaultTheme(sphereId, themeId)) {
            FileInputStream colorsInputStream = null;
            FileInputStream extrasInputStream = null;
            try {
                // The colors file is required: if it is missing, FileNotFoundException skips the
                // extras too, and whatever colors were stored earlier for this theme id stay in
                // place.
                colorsInputStream = new FileInputStream(ThemeUtils.getColorsFile(context, themeId));
                Map<String, String> colorsXML = new ThemeColorParser().parse(colorsInputStream);
                storeColors(themeId, new JSONObject(colorsXML).toString());
                // Extras are optional; without the file, no extras entry is written for this
                // theme.
                File extrasFile = ThemeUtils.getExtrasFile(context, themeId);
                if (extrasFile.exists()) {
                    extrasInputStream = new FileInputStream(extrasFile);
                    Map<String, String> extrasXML = new ThemeColorParser().parse(extrasInputStream);
                    storeExtras(themeId, new JSONObject(extrasXML).toString());
                }
            } catch (FileNotFoundException e) {
                // ignored
            } catch (IOException e) {
                // ignored
            } catch (XmlPullParserException e) {
                // ignored
            } finally {
                try {
                    if (colorsInputStream != null) {
                        colorsInputStream.close();
                    }
                    if (extrasInputStream != null) {
                        extrasInputStream.close();
                    }
                } catch (IOException e) {
                    // ignored
                }
            }
        }
        // Runs whether or not the colors were parsed and stored.
        notifyListeners(context, sphereId, themeId, themeRelease);
    }

    @SuppressLint("ApplySharedPref")
    private void storeThemeId(String sphereId, int themeId, int themeRelease) {
        // Per-sphere keys hold the assigned theme and release; they are distinct from the
        // per-theme "THEMERELEASE_" key that records the downloaded release.
        writeInteger("THEME_ID" + sphereId, themeId);
        writeInteger("THEME_RELEASE" + sphereId, themeRelease);
    }

    public int getThemeRelease(int themeId) {
        // Gives -1 when no release is recorded, for example before the first download or after
        // removeThemeRelease.
        return readInteger("THEMERELEASE_" + themeId, -1);
    }

    public boolean isThemeSeen(int themeId) {
        return readBoolean("THEMESEEN_" + themeId, false);
    }

    public boolean isThemeInstalled(int themeId) {
        return readBoolean("THEMEINSTALLED_" + themeId, false);
    }

    public ArrayList<Integer> getInstalledThemes() {
        // Ids are kept as decimal strings, written by addInstalledTheme with String.valueOf, so
        // parsing them back yields the installed ids in set order, not in install order.
        Set<String> storedInstallThemes = readStringSet("INSTALLEDTHEMESLIST", new ArraySet<String>());
        Object[] installedThemes = storedInstallThemes.toArray();
        ArrayList<Integer> installedThemesList = new ArrayList<>();
        if (installedThemes != null) {
            for (Object installedTheme : installedThemes) {
                installedThemesList.add(Integer.valueOf(installedTheme.toString()));
            }
        }
        return installedThemesList;
    }

    /**
     * Keeps two records in step, the per-theme boolean and the id set; does nothing at all when
     * the preferences are unavailable.
     */
    public void setThemeInstalled(int themeId, boolean isInstalled) {
        if (mPreferences != null) {
            if (isInstalled) {
                writeBoolean("THEMEINSTALLED_" + themeId, true);
                addInstalledTheme(themeId);
            } else {
                // The flag is removed rather than written false; isThemeInstalled reads false
                // either way.
                remove("THEMEINSTALLED_" + themeId);
                removeInstalledTheme(themeId);
            }
        }
    }

    private void addInstalledTheme(int themeId) {
        // Read-modify-write of the whole set; adding an id already present leaves it unchanged.
        Set<String> storedInstallThemes = readStringSet("INSTALLEDTHEMESLIST", new ArraySet<String>());
        storedInstallThemes.add(String.valueOf(themeId));
        writeStringSet("INSTALLEDTHEMESLIST", storedInstallThemes);
    }

    public void removeThemeRelease(int themeId) {
        remove("THEMERELEASE_" + themeId);
    }

    public void markThemeSeen(int themeId) {
        writeBoolean("THEMESEEN_" + themeId, true);
    }

    public int getPreviouslyAssociatedThemeId(String sphereId) {
        // Gives -1 when the sphere has no remembered theme; ThemeToggleListener compares theme ids
        // against this and clears matches.
        return readInteger("THEME_PREVIOUSLY_ASSOCIATED_TO_SPHERE_ID" + sphereId, -1);
    }

    public boolean isDefaultTheme(String sphereId, int themeId) {
        // Only theme 0 on the "default" sphere counts; theme 0 on any other sphere goes through
        // color-file parsing in assignTheme.
        return (sphereId.equals("default") && themeId == 0);
    }

    public void applyStoredTheme(Context context, String sphereId, int themeId) {
        // Reuses the release stored for the sphere, or 1 if none was ever stored.
        assignTheme(context, sphereId, themeId, readInteger("THEME_RELEASE" + sphereId, 1));
    }

    public void addListener(EmbeddedThemeListener listener) {
        mListeners.add(listener);
    }

    public int getSphereTheme(String sphereId) {
        // Gives 0 both when the preferences are unavailable and when the sphere has no theme
        // assigned.
        if (mPreferences == null) {
            return 0;
        } else {
            Integer themeID = (Integer) mSphereThemes.get(sphereId);
            return (themeID == null) ? 0 : themeID;
        }
    }

    public boolean shouldMakeThemesMoreVisible() {
        return readBoolean("SHOULD_MAKE_THEMES_MORE_VISIBLE", false);
    }

    /**
     * Raw list as returned by readIntArray; setUpdatedThemes writes the same key.
     */
    public ArrayList getUpdatedThemes() {
        return readIntArray("UPDATED_THEMES");
    }

    public ArrayList getRemovedThemes() {
        return readIntArray("REMOVED_THEMES");
    }

    public boolean isNewThemeNotified() {
        return readBoolean("NEW_THEME_NOTIFIED", false);
    }

    public boolean shouldDisplayThemesUpdate() {
        return readBoolean("SHOULD_DISPLAY_THEMES_UPDATE", false);
    }

    public boolean isThemeServiceActive() {
        return readBoolean("IS_THEME_SERVICE_ACTIVE", false);
    }

    public boolean hasThemeServiceBeenDisabled() {
        return readBoolean("HAS_THEME_SERVICE_BEEN_DISABLED", false);
    }

    public boolean isNewThemesBubbleShown() {
        return readBoolean("NEW_THEMES_BUBBLE_SHOWN", false);
    }

    public void setNewThemesBubbleShown(boolean value) {
        writeBoolean("NEW_THEMES_BUBBLE_SHOWN", value);
    }

    public boolean isThemesChoiceScreenAlreadyDisplayed() {
        return readBoolean("THEMES_CHOICE_SCREEN_ALREADY_DISPLAYED", false);
    }

    public boolean haveThemesBeenMadeMoreVisibleAfter7Days() {
        return readBoolean("HAVE_THEMES_BEEN_MADE_MORE_VISIBLE_AFTER_7_DAYS", false);
    }

    public void setShouldMakeThemesMoreVisible(boolean value) {
        writeBoolean("SHOULD_MAKE_THEMES_MORE_VISIBLE", value);
    }

    public void setUpdatedThemes(ArrayList value) {
        writeIntArray("UPDATED_THEMES", value);
    }

    public void setRemovedThemes(ArrayList value) {
        writeIntArray("REMOVED_THEMES", value);
    }

    public void setNewThemeNotified(boolean value) {
        writeBoolean("NEW_THEME_NOTIFIED", value);
    }

    public void setShouldDisplayThemesUpdate(boolean value) {
        writeBoolean("SHOULD_DISPLAY_THEMES_UPDATE", value);
    }

    public void setThemeServiceActive(boolean value) {
        writeBoolean("IS_THEME_SERVICE_ACTIVE", value);
    }

    public void setThemeServiceDisabled(boolean value) {
        writeBoolean("HAS_THEME_SERVICE_BEEN_DISABLED", value);
    }

    public void setThemesChoiceScreenAlreadyDisplayed(boolean value) {
        writeBoolean("THEMES_CHOICE_SCREEN_ALREADY_DISPLAYED", value);
    }

    public void setHaveThemesBeenMadeMoreVisibleAfter7Days(boolean value) {
        writeBoolean("HAVE_THEMES_BEEN_MADE_MORE_VISIBLE_AFTER_7_DAYS", value);
    }

    public void clearPreviousTheme(String sphereId) {
        remove("THEME_PREVIOUSLY_ASSOCIATED_TO_SPHERE_ID" + sphereId);
    }

    public void setPreviousTheme(String sphereId, int themeId) {
        writeInteger("THEME_PREVIOUSLY_ASSOCIATED_TO_SPHERE_ID" + sphereId, themeId);
    }

    public void setThemeRelease(int themeId, int themeRelease) {
        writeInteger("THEMERELEASE_" + themeId, themeRelease);
    }

    private void notifyListeners(Context context, String sphereId, int themeId, int themeRelease) {
        // With no listeners the color lookup is skipped entirely.
        if (mListeners != null && !mListeners.isEmpty()) {
            Context applicationContext = context.getApplicationContext();
            // The default color is resolved once per notification for this theme, using the
            // resource name of ColorRes.defaultColor as the lookup key, and every listener
            // receives the same value.
            int defaultColor = ThemeUtils.getColor(applicationContext, themeId, ColorRes.defaultColor, applicationContext.getResources().getResourceName(ColorRes.defaultColor));
            // HashSet order, so listeners are called in no defined order.
            for (Object aMListeners : mListeners) {
                ((EmbeddedThemeListener) aMListeners).onThemeResourceChanged(sphereId, themeId, themeRelease, defaultColor);
            }
        }
    }

    /** store currently loaded theme colors on the preferences **/
    private void storeColors(int themeId, String colors) {
        // Keyed by theme id, so each theme keeps its own colors, stored as the JSON object text of
        // the parsed name-to-value map.
        writeString("CURRENT_THEME_COLORS" + themeId, colors);
    }

    /** read previously stored theme colors **/
    public HashMap getCurrentThemeColors(int themeId) {
        // Always returns a map, never null; it is empty when nothing can be read.
        HashMap<String, String> currentColors = new HashMap<>();
        if (mPreferences == null) {
            return currentColors;
        }
        try {
            // When nothing is stored, the "" default makes the JSONObject constructor throw, so
            // the method returns an empty map.
            JSONObject data = new JSONObject(readString("CURRENT_THEME_COLORS" + themeId, ""));
            @SuppressWarnings("unchecked")
            Iterator<String> keys = data.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                try {
                    // A bad value skips only that key; the other colors are still returned.
                    currentColors.put(key, data.getString(key));
                } catch (JSONException e) {
                    String message = "An error occured while reading the JSON : " + e.toString();
                }
            }
        } catch (JSONException e) {
            String message = "An error occured while reading the JSON: " + e.toString();
        }
        return currentColors;
    }

    private void storeExtras(int themeId, String extras) {
        // Stored under its own per-theme key, separate from the colors.
        writeString("CURRENT_THEME_EXTRAS" + themeId, extras);
    }

    public HashMap getCurrentThemeExtras(int themeId) {
        // Same contract as getCurrentThemeColors: an empty map when preferences are missing,
        // nothing is stored, or the stored text is not a JSON object.
        HashMap<String, String> currentExtras = new HashMap<>();
        if (mPreferences == null) {
            return currentExtras;
        }
        try {
            JSONObject data = new JSONObject(readString("CURRENT_THEME_EXTRAS" + themeId, ""));
            @SuppressWarnings("unchecked")
            Iterator<String> extrasKeys = data.keys();
            while (extrasKeys.hasNext()) {
                String key = extrasKeys.next();
                try {
                    // A failing key is skipped and the rest are kept.
                    currentExtras.put(key, data.getString(key));
                } catch (JSONException e) {
                    String message = "An error occured while reading the JSON : " + e.toString();
                }
            }
        } catch (JSONException e) {
            String message = "An error occured while reading the JSON: " + e.toString();
        }
        return currentExtras;
    }

    @Override
    protected String getPrefsName() {
        return null;
    }

    private void removeInstalledTheme( int themeId) {
        // Rebuilds the set without the id instead of editing it in place; entries are matched by
        // their string form, so removing 12 keeps "120".
        Set<String> installedThemes= readStringSet("INSTALLEDTHEMESLIST", new ArraySet<String>());
        Set<String> installedThemesCorrected= new ArraySet<>();
        Object[] installedThemesArray = installedThemes.toArray();
        if (installedThemesArray != null) {
            for (Object installedTheme : installedThemesArray) {
                if (!installedTheme.toString().equals(String.valueOf(themeId))) {

                    installedThemesCorrected.add(String.valueOf(installedTheme));
                }
            }
        }
        // The set is written back even when the id was not in it.
        writeStringSet("INSTALLEDTHEMESLIST", installedThemesCorrected);
        // Also runs ThemeUtils.clearTheme for the id, so uninstalling goes further than editing
        // preferences.
        ThemeUtils.clearTheme(themeId);
    }
}
