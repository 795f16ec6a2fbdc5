package com.orange.phone.sphere.provider;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.orange.phone.sphere.StringRes;
import com.orange.phone.util.CursorUtil;
import com.orange.phone.util.UserUnlockUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Provides K/V settings stored by the sphere provider. Caches data in memory.
 */
public class SphereSettings {
    /**
     * Holds only the application context, taken in getInstance.
     */
    @SuppressLint("StaticFieldLeak")
    private static volatile SphereSettings INSTANCE;

    /**
     * A key mapped to null is a cached null, distinct from a key that was never read.
     */
    private final Map<String, Object> cache;
    private ContentResolver resolver;
    private final Context context;

    /**
     * When the user is locked, resolver stays null and the default name is not written.
     */
    private SphereSettings(Context context) {
        this.context = context;
        cache = new HashMap<>();
        if (!UserUnlockUtils.isUserUnlocked(context)) {
            // resolver stays null: reads fall back to defaults
            return;
        }
        resolver = context.getContentResolver();
        initDefaults(context);
    }

    /**
     * Double-checked locking; INSTANCE is volatile so other threads never see a half-built object.
     * The first caller's context decides the lock state for good.
     */
    public static SphereSettings getInstance(Context context) {
        if (INSTANCE != null) {
            return INSTANCE;
        }
        synchronized (SphereSettings.class) {
            if (INSTANCE == null) {
                INSTANCE = new SphereSettings(context.getApplicationContext());
            }
            return INSTANCE;
        }
    }

    private void initDefaults(Context context) {
        if (!hasName("default")) {
            setName("default", context.getString(StringRes.titleRes));
        }
    }

    /**
     * Returns the number of rows changed; 0 when there is no resolver or the key has no row.
     */
    private int updateRemote(String key, String value) {
        if (!isResolverAvailable()) {
            return 0;
        }
        ContentValues values = new ContentValues();
        values.put("value", value);
        String[] selectionArgs = new String[]{key};
        return resolver.update(
                SettingsContract.getSettingsUri(context),
                values,
                "key=?",
                selectionArgs);
    }

    /**
     * The cache changes only when the provider accepted the write, so it never holds a value that
     * was not stored.
     */
    private void storeString(String key, String value) {
        if (updateRemote(key, value) != 0) {
            cache.put(key, value);
        }
    }

    private String readString(String key) {
        String cached = (String) cache.get(key);
        // containsKey tells a cached null apart from a missing entry, so a null value is not
        // queried again.
        if (cached == null && !cache.containsKey(key)) {
            String value = queryRemote(key);
            cache.put(key, value);
            return value;
        } else {
            return cached;
        }
    }

    private String queryRemote(String key) {
        if (!isResolverAvailable()) {
            // String.valueOf turns an unknown key into the text "null" rather than a null
            // reference.
            return String.valueOf(SettingsContract.DEFAULTS.get(key));
        }
        Cursor cursor = null;
        try {
            String[] selectionArgs = new String[]{key};
            cursor = resolver.query(
                    SettingsContract.getSettingsUri(context),
                    null,
                    "key=?",
                    selectionArgs,
                    null);
            if (cursor == null) {
                return String.valueOf(SettingsContract.DEFAULTS.get(key)); // fallback to defaults
            }
            // Every valid key has a row from the defaults, so no row means the key was never
            // defined.
            if (!cursor.moveToFirst()) {
                throw new IllegalArgumentException("Illegal setting key:" + key);
            }
            return cursor.getString(cursor.getColumnIndexOrThrow("value"));
        } finally {
            CursorUtil.closeCursor(cursor);
        }
    }

    private boolean isResolverAvailable() {
        return resolver != null;
    }

    private void storeInt(String key, Integer value) {
        // The cache keeps the Integer itself, which is what readInt casts back to.
        if (updateRemote(key, value.toString()) != 0) {
            cache.put(key, value);
        }
    }

    private Integer readInt(String key) {
        // A cached null means not yet read; the cast fails if a string was cached under this key.
        Integer cached = (Integer) cache.get(key);
        if (cached == null) {
            String value = queryRemote(key);
            // Throws NumberFormatException on non-numeric text, such as the "null" fallback for an
            // unknown key without a resolver.
            int parsed = Integer.parseInt(value);
            cache.put(key, parsed);
            return parsed;
        } else {
            return cached;
        }
    }

    /**
     * @return the name of the sphere set as global for the app
     */
    public String getSphere() {
        return readString("sphere");
    }

    /**
     * Sets the global sphere for the app.
     *
     * @param sphere the name of the sphere to set as global
     */
    public void setGlobalSphere(String sphere) {
        storeString("sphere", sphere);
    }

    /**
     * Set the name for a sphere.
     * If a name is previously set, it is overwritten by the given name.
     *
     * @param sphereName the name of the sphere to set (e.g. "empty")
     * @param name       the display name to set for the sphere
     */
    public void setName(String sphereName, String name) {
        storeString("sphere_name_" + sphereName, name);
    }

    /**
     * Checks whether a sphere has a non-empty name defined
     *
     * @param sphereName the name of the sphere to check
     * @return true if it's defined for the sphere (default or not but non-empty), false otherwise
     */
    public boolean hasName(String sphereName) {
        String name = getName(sphereName);
        // Throws NullPointerException if the stored name is null.
        return !name.equals("");
    }

    /**
     * Returns the name for a sphere.
     * If the name was not previously set, it defaults to the empty string.
     *
     * @param sphereName the name of the sphere for which we want a name
     */
    public String getName(String sphereName) {
        return readString("sphere_name_" + sphereName);
    }

    /**
     * Get the color for a sphere.
     * If the color was not previously set, it defaults to 0.
     *
     * @param sphereName the name of the sphere for which we want a color
     * @return the color value for the sphere
     */
    public int getColor(String sphereName) {
        return readInt("sphere_color_" + sphereName);
    }

    /**
     * Set the color for a sphere.
     * If a color is previously set, it is overwritten by the given color.
     *
     * @param sphereName the name of the sphere
     * @param color      the color to set for the sphere
     */
    public void setColor(String sphereName, int color) {
        storeInt("sphere_color_" + sphereName, color);
    }

    /**
     * Returns the current theme id for a sphere.
     * If the theme id was not previously set, it defaults to 0.
     *
     * @param sphereName the name of the sphere for which we want a theme id
     */
    public int getCurrentThemeId(String sphereName) {
        return readInt("sphere_current_themeId_" + sphereName);
    }

    /**
     * Set the theme id for a sphere.
     * If a theme id is previously set, it is overwritten with the given id.
     *
     * @param sphereName the name of the sphere
     * @param themeId    the id for an existing theme
     */
    public void setCurrentThemeId(String sphereName, int themeId) {
        storeInt("sphere_current_themeId_" + sphereName, themeId);
    }

    /**
     * Returns the embedded theme id for a sphere.
     * If the embedded theme id was not previously set, it defaults to 0.
     *
     * @param sphereName the name of the sphere for which we want a theme id
     */
    public int getEmbeddedThemeId(String sphereName) {
        return readInt("sphere_embedded_themeId_" + sphereName);
    }

    /**
     * Set the embedded theme id for a sphere.
     * A previously set embedded theme id is overwritten.
     *
     * @param sphereName the name of the sphere
     * @param themeId    the id for an existing theme
     */
    public void setEmbeddedThemeId(String sphereName, int themeId) {
        storeInt("sphere_embedded_themeId_" + sphereName, themeId);
    }

    /**
     * Set the filtered contact group name for a sphere.
     * If a contact group name is previously set, it is overwritten by the given name.
     *
     * @param sphereName the name of the sphere to set (e.g. "empty")
     * @param name       the contact group name to set for the sphere
     */
    public void setFilteredGroup(String sphereName, String name) {
        storeString("sphere_filtered_group_" + sphereName, name);
    }

    /**
     * Returns the filtered contact group name for a sphere.
     * If the group name was not previously set, it defaults to the empty string.
     *
     * @param sphereName the name of the sphere
     */
    public String getFilteredGroup(String sphereName) {
        return readString("sphere_filtered_group_" + sphereName);
    }

    /**
     * Returns whether DND is enabled for a sphere.
     */
    public boolean isDndEnabled(String sphere) {
        // Any non-zero stored value counts as enabled.
        return readInt("sphere_dnd_status_" + sphere) != 0;
    }

    /**
     * Enables or disables DND for a sphere.
     */
    public void setDndEnabled(String sphere, Boolean enabled) {
        // Stored as 1 or 0; a null enabled throws when unboxed.
        storeInt("sphere_dnd_status_" + sphere, enabled ? 1 : 0);
    }
}
