/*
 * Commits SharedPreferences edits asynchronously.
 */
package com.dorbevex.android.internal.support;

import android.content.SharedPreferences;

/**
 * Saves preference edits without blocking the calling thread.
 */
public final class EditorCompat {

    private EditorCompat() {
    }

    public static void applyEditor(SharedPreferences.Editor editor) {
        // The change is visible in memory at once; the disk write happens later on another thread.
        editor.apply();
    }
}
