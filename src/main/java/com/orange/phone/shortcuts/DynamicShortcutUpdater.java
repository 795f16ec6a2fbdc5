/*
 * Builds the launcher's dynamic shortcut list and publishes it through the system ShortcutManager
 * only when it differs from what is already published, or when a refresh is forced. The list
 * always holds a do-not-disturb entry, and adds an emergency-numbers entry when the network
 * country is supported. refreshShortcuts is the only entry point. It creates a short-lived
 * updater, builds the expected list and compares it by id and labels against the current mutable
 * dynamic shortcuts. On a change it replaces them and stores the current locale language in
 * DialerPreferences, where LanguageChangeRefreshTask later reads it.
 */
package com.orange.phone.shortcuts;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ShortcutInfo;
import android.content.pm.ShortcutManager;
import android.graphics.drawable.Icon;
import android.os.Build;

import com.orange.labs.dialler.R;
import com.orange.phone.DialtactsActivity;
import com.orange.phone.emergency.EmergencyNumbers;
import com.orange.phone.settings.DialerPreferences;
import com.orange.phone.util.SimOperatorUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class DynamicShortcutUpdater {

    static final String LOG_TAG = "d";

    /**
     * refreshShortcuts builds the updater from the application context, so this manager is not
     * tied to any activity.
     */
    private final ShortcutManager shortcutManager;

    private DynamicShortcutUpdater(Context context) {
        shortcutManager = (ShortcutManager) context.getSystemService(Context.SHORTCUT_SERVICE);
    }

    /**
     * Returns only the dynamic shortcuts not flagged immutable; refreshShortcuts compares this
     * list with the expected one by size, ids and labels.
     */
    @TargetApi(Build.VERSION_CODES.N_MR1)
    private List<ShortcutInfo> getMutableShortcuts() {
        List<ShortcutInfo> mutableShortcuts = new ArrayList<>();
        for (ShortcutInfo shortcut : shortcutManager.getDynamicShortcuts()) {
            if (!shortcut.isImmutable()) {
                mutableShortcuts.add(shortcut);
            }
        }
        return mutableShortcuts;
    }

    /**
     * Replaces the app's whole dynamic shortcut set with the given list and returns
     * ShortcutManager's result, which is false when the call was rate-limited.
     */
    @TargetApi(Build.VERSION_CODES.N_MR1)
    private boolean setShortcuts(List<ShortcutInfo> shortcuts) {
        return shortcutManager.setDynamicShortcuts(shortcuts);
    }

    /**
     * The enum constant's name becomes the shortcut id and its ordinal the rank, so ids do not
     * depend on the language and launcher order follows declaration order. Both handled cases open
     * DialtactsActivity with ACTION_VIEW and a boolean extra, dnd or emergency_list, which picks
     * the screen to show. Any other constant leaves the builder with only an id.
     */
    @TargetApi(Build.VERSION_CODES.N_MR1)
    private ShortcutInfo buildShortcut(Context context, ShortcutHelper.ShortCuts shortcut) {
        ShortcutInfo.Builder builder = new ShortcutInfo.Builder(context, shortcut.name());
        switch (shortcut) {
            case DND:
                builder.setShortLabel(context.getString(R.string.shortcut_do_not_disturb));
                builder.setLongLabel(context.getString(R.string.shortcut_do_not_disturb_desc));
                builder.setIcon(Icon.createWithResource(context, R.mipmap.ic_shortcut_dnd));
                Intent intentDnd = new Intent(context, DialtactsActivity.class);
                intentDnd.setAction(Intent.ACTION_VIEW);
                intentDnd.putExtra("dnd", true);
                builder.setIntent(intentDnd);
                builder.setRank(shortcut.ordinal());
                break;
            case EMERGENCY:
                builder.setShortLabel(context.getString(R.string.shortcut_emergency_numbers));
                builder.setLongLabel(context.getString(R.string.shortcut_emergency_numbers_desc));
                builder.setIcon(Icon.createWithResource(context, R.mipmap.ic_shortcut_emergency));
                Intent intentEmergency = new Intent(context, DialtactsActivity.class);
                intentEmergency.setAction(Intent.ACTION_VIEW);
                intentEmergency.putExtra("emergency_list", true);
                builder.setIntent(intentEmergency);
                builder.setRank(shortcut.ordinal());
                break;
            default:
                break;
        }
        return builder.build();
    }

    /**
     * Updates the dynamic shortcut list when it differs from the expected one or when forced.
     */
    @TargetApi(Build.VERSION_CODES.N_MR1)
    static void refreshShortcuts(Context context, boolean forceRefresh) {
        // The ShortcutManager comes from the application context, while labels and icons are
        // resolved with the caller's context.
        DynamicShortcutUpdater dynamicShortcutUpdater = new DynamicShortcutUpdater(context.getApplicationContext());
        List<ShortcutInfo> shortcuts = new ArrayList<>();
        shortcuts.add(dynamicShortcutUpdater.buildShortcut(context, ShortcutHelper.ShortCuts.DND));
        // The emergency shortcut is added only when the mobile country code read from the network
        // belongs to a supported country, so the expected list has one or two entries.
        if (EmergencyNumbers.isCountrySupported(context, SimOperatorUtils.getMccFromNetwork(context))) {
            shortcuts.add(dynamicShortcutUpdater.buildShortcut(context, ShortcutHelper.ShortCuts.EMERGENCY));
        }
        // compare existing shortcuts with the new ones to know if an update is required
        boolean needsUpdate = forceRefresh;
        // Published shortcuts are read only when the refresh is not forced.
        if (!needsUpdate) {
            List<ShortcutInfo> existingShortcuts = dynamicShortcutUpdater.getMutableShortcuts();
            // Example: two shortcuts are published, but the country is no longer supported, so the
            // expected size is 1. An update is needed without comparing ids.
            if (existingShortcuts.size() != shortcuts.size()) {
                // number of shortcuts has changed
                needsUpdate = true;
            } else {
                for (ShortcutInfo shortcutNew : shortcuts) {
                    ShortcutInfo shortcutExisting = dynamicShortcutUpdater.findShortcutById(shortcutNew.getId(), existingShortcuts);
                    if (shortcutExisting == null) {
                        // no shortcut with this id exists
                        needsUpdate = true;
                        break;
                    }
                    // compare short labels
                    CharSequence labelExisting = shortcutExisting.getShortLabel();
                    // A null existing short label counts as a match, and the long label is then
                    // checked the same way. Only a non-null label that differs triggers an update;
                    // icons, intents and ranks are not compared.
                    if (labelExisting == null || labelExisting.equals(shortcutNew.getShortLabel())) {
                        // short label not set in the existing shortcut or same label as the new one
                        // check long label
                        labelExisting = shortcutExisting.getLongLabel();
                        if (labelExisting != null && !labelExisting.equals(shortcutNew.getLongLabel())) {
                            // long labels differ
                            needsUpdate = true;
                            break;
                        }
                    } else {
                        // short labels differ
                        needsUpdate = true;
                        break;
                    }
                }
            }
        }
        if (needsUpdate) {
            // The language is stored after setShortcuts, so the saved value names the locale the
            // published labels were built in.
            String language = Locale.getDefault().getLanguage();
            String message = "ShortcutRefreshTask set dynamic shortcut(s) " + shortcuts.size() + " language=" + language;
            dynamicShortcutUpdater.setShortcuts(shortcuts);
            DialerPreferences.getInstance().setShortcutsLanguage(language);
        }
    }

    /**
     * Linear search by id that returns null when nothing matches; it is called only when both
     * lists have the same size, so at most two entries are scanned.
     */
    @TargetApi(Build.VERSION_CODES.N_MR1)
    private ShortcutInfo findShortcutById(String shortcutId, List<ShortcutInfo> shortcuts) {
        for (ShortcutInfo shortcut : shortcuts) {
            if (shortcutId.equals(shortcut.getId())) {
                return shortcut;
            }
        }
        return null;
    }
}
