/*
 * Base class for one SharedPreferences file, with typed read and write helpers. The preferences
 * are opened in the constructor only if isUserUnlocked2 allows it; otherwise mPreferences stays
 * null until initPreferencesIfNeeded succeeds. Until then every read returns the caller's default
 * (or an empty list) and every write or remove is silently dropped. Subclasses choose the file
 * through getPrefsName, where null means the app's default preferences.
 */
package com.orange.phone.settings;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.orange.phone.util.UserUnlockUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public abstract class PreferenceStore {
    /**
     * Null while storage is not yet readable; each helper below checks this before using it.
     */
    protected SharedPreferences mPreferences;

    protected PreferenceStore(Context c) {
        // Skipped while isUserUnlocked2 is false, so a store built at that time reads defaults
        // until initPreferencesIfNeeded is called.
        if (UserUnlockUtils.isUserUnlocked2(c)) {
            mPreferences = readPreferences(c);
        }
    }

    protected abstract String getPrefsName();

    /**
     * Safe to call repeatedly: it opens the preferences only once, and only after isUserUnlocked2
     * turns true.
     */
    public void initPreferencesIfNeeded(Context context) {
        if (UserUnlockUtils.isUserUnlocked2(context) && mPreferences == null) {
            mPreferences = readPreferences(context);
        }
    }

    public boolean readBoolean(String key, boolean defValue) {
        boolean value = defValue;
        if (mPreferences != null) {
            value = mPreferences.getBoolean(key, defValue);
        }
        return value;
    }

    /**
     * Rebuilds a list of integers from a stored string set, so order is not kept and duplicates
     * are not preserved; an item that is not numeric makes Integer.valueOf throw.
     */
    protected ArrayList readIntArray(String key) {
        if(mPreferences == null){
            return new ArrayList();
        }
        Set<String> set = mPreferences.getStringSet(key, null);
        ArrayList<Integer> array = new ArrayList<>();
        if (set != null && !set.isEmpty()) {
            for (String item : set) {
                array.add(Integer.valueOf(item));
            }
        }
        return array;
    }

    public int readInteger(String key, int defValue) {
        int value = defValue;
        if (mPreferences != null) {
            value = mPreferences.getInt(key, defValue);
        }
        return value;
    }

    public long readLong(String key, long defValue) {
        long value = defValue;
        if (mPreferences != null) {
            value = mPreferences.getLong(key, defValue);
        }
        return value;
    }

    public String readString(String key, String defValue) {
        String value = defValue;
        if (mPreferences != null) {
            value = mPreferences.getString(key, defValue);
        }
        return value;
    }

    public Set<String> readStringSet(String key, Set<String> defValue) {
        Set<String> value = defValue;
        if (mPreferences != null) {
            value = mPreferences.getStringSet(key, defValue);
        }
        return value;
    }

    protected SharedPreferences readPreferences(Context context) {
        // A null name selects the default preferences of the application context, and a non-null
        // name selects a private named file.
        if (getPrefsName() == null) {
            return PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
        } else {
            return context.getSharedPreferences(getPrefsName(), Context.MODE_PRIVATE);
        }
    }

    public void remove(String key) {
        if (mPreferences != null) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.remove(key);
            // commit writes synchronously, so the removal is on disk when this method returns.
            editor.commit();
        }
    }

    public void writeBoolean(String key, boolean value) {
        if (mPreferences != null) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putBoolean(key, value);
            editor.commit();
        }
    }

    protected void writeIntArray(String key, ArrayList<Integer> array) {
        if(mPreferences == null){
            return;
        }
        SharedPreferences.Editor editor = mPreferences.edit();
        // For example, [3, 1, 3] is stored as the set {"3", "1"} and reads back as two values in
        // set order; null or empty input removes the key, so it reads back as an empty list.
        if (array != null && array.size()>0) {
            Set<String> set = new HashSet<>();
            for (int item : array) {
                set.add(String.valueOf(item));
            }
            editor.putStringSet(key, set);
        } else {
            editor.remove(key);
        }
        editor.commit();
    }

    public void writeInteger(String key, int value) {
        if (mPreferences != null) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putInt(key, value);
            editor.commit();
        }
    }

    public void writeLong(String key, long value) {
        if (mPreferences != null) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putLong(key, value);
            editor.commit();
        }
    }

    public void writeString(String key, String value) {
        if (mPreferences != null) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putString(key, value);
            // Unlike the other writers, this one uses apply, so the string is written in the
            // background and the method returns before it reaches disk.
            editor.apply();
        }
    }

    public void writeStringSet(String key, Set<String> value) {
        if (mPreferences != null) {
            SharedPreferences.Editor editor = mPreferences.edit();
            editor.putStringSet(key, value);
            editor.commit();
        }
    }


}
