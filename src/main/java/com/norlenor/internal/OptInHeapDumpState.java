/*
 * Stores whether heap dumps are allowed in a private preferences file. The default from the
 * configuration is used until the app sets a value.
 */
package com.norlenor.internal;

import android.content.Context;
import android.content.SharedPreferences;

import com.norlenor.NorleNor;

/**
 * The user's opt-in for heap dump, kept in preferences; until the app sets it, the configuration's
 * default applies.
 */
public class OptInHeapDumpState {

    /**
     * The same file is shared with the analytics and notification opt-ins; this key keeps the
     * value separate.
     */
    private static final String PREFERENCES = "com.norlenor.internal.opt_in";
    private static final String KEY = "opt_in_heap_dump";

    private final SharedPreferences preferences;
    private final boolean defaultValue;

    public OptInHeapDumpState(Context context, NorleNor.Configuration configuration) {
        this.preferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
        // The default is captured once here; after a value is stored, the default is ignored.
        this.defaultValue = configuration.getOptInHeapDumpDefault();
    }

    public boolean getOptInHeapDump() {
        return preferences.getBoolean(KEY, defaultValue);
    }

    public void setOptInHeapDump(boolean optIn) {
        // Written asynchronously, but getOptInHeapDump sees the new value immediately from memory.
        preferences.edit().putBoolean(KEY, optIn).apply();
    }
}
