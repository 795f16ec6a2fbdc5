package common.contacts.base.shared.preference;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.provider.ContactsContract;

/**
 * How contact names are sorted and shown: by given name first
 * ({@link ContactsContract.Preferences#DISPLAY_ORDER_PRIMARY}) or by family name first
 * ({@link ContactsContract.Preferences#DISPLAY_ORDER_ALTERNATIVE}).
 */
public class ContactDisplayPreferences {

    static final String SORT_ORDER_KEY = "android.contacts.SORT_ORDER";
    static final String DISPLAY_ORDER_KEY = "android.contacts.DISPLAY_ORDER";

    private final SharedPreferences preferences;

    public ContactDisplayPreferences(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context.getApplicationContext());
    }

    public int getSortOrder() {
        return preferences.getInt(SORT_ORDER_KEY, ContactsContract.Preferences.SORT_ORDER_PRIMARY);
    }

    public void setSortOrder(int sortOrder) {
        preferences.edit().putInt(SORT_ORDER_KEY, sortOrder).apply();
    }

    public int getDisplayOrder() {
        return preferences.getInt(DISPLAY_ORDER_KEY, ContactsContract.Preferences.DISPLAY_ORDER_PRIMARY);
    }

    public void setDisplayOrder(int displayOrder) {
        preferences.edit().putInt(DISPLAY_ORDER_KEY, displayOrder).apply();
    }
}
