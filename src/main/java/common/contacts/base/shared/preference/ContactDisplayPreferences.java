package common.contacts.base.shared.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * How contact names are sorted and shown: by given name first (ORDER_PRIMARY, the contacts
 * provider's DISPLAY_ORDER_PRIMARY) or by family name first (ORDER_ALTERNATIVE).
 */
public class ContactDisplayPreferences {

    public static final int ORDER_PRIMARY = 1;
    public static final int ORDER_ALTERNATIVE = 2;

    static final String SORT_ORDER_KEY = "android.contacts.SORT_ORDER";
    static final String DISPLAY_ORDER_KEY = "android.contacts.DISPLAY_ORDER";

    private final SharedPreferences preferences;

    public ContactDisplayPreferences(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public int getSortOrder() {
        return preferences.getInt(SORT_ORDER_KEY, ORDER_PRIMARY);
    }

    public void setSortOrder(int sortOrder) {
        preferences.edit().putInt(SORT_ORDER_KEY, sortOrder).apply();
    }

    public int getDisplayOrder() {
        return preferences.getInt(DISPLAY_ORDER_KEY, ORDER_PRIMARY);
    }

    public void setDisplayOrder(int displayOrder) {
        preferences.edit().putInt(DISPLAY_ORDER_KEY, displayOrder).apply();
    }
}
