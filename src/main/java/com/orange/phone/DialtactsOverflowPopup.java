/*
 * Overflow menu for the main dialer screen that, on each show, recomputes which items appear from
 * permissions, the current tab, service and update state, then shows icons beside the item titles.
 * It reads the owning activity's mainFragment and its child fragments directly, so while those are
 * null the tab-specific items stay hidden. Items are looked up by id in the popup's menu, so it
 * must already hold them when show runs. Visibility, titles and icons are all set before
 * super.show so the popup opens with them applied.
 */
package com.orange.phone;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.view.menu.MenuBuilder;
import androidx.appcompat.widget.PopupMenu;

import com.orange.labs.dialler.R;
import com.orange.phone.multiservice.UpdateInfoStore;
import com.orange.phone.settings.DialerPreferences;
import com.orange.phone.settings.multiservice.MultiServiceConfig;
import com.orange.phone.spam.SpamProtectionSettings;
import com.orange.phone.themes.activity.ThemesManager;
import com.orange.phone.util.ActivityHelper;
import com.orange.phone.util.PermissionUtils;
import com.orange.phone.util.ThemeUtils;

class DialtactsOverflowPopup extends PopupMenu {

    final DialtactsActivity activity;

    DialtactsOverflowPopup(DialtactsActivity activity, Context context, View anchor) {
        // Gravity.END aligns the popup with the end edge of the anchor, which follows the layout
        // direction.
        super(context, anchor, Gravity.END);
        this.activity = activity;
    }

    @Override
    @SuppressLint("RestrictedApi")
    public void show() {
        boolean contactsPermissionGranted = PermissionUtils.hasContactsPermission(activity);
        boolean callLogPermissionGranted = PermissionUtils.hasCallLogPermission(activity);
        Menu menu = getMenu();
        // Favourites management needs tab 0, a speed-dial fragment and contacts permission; the
        // null checks come first so a missing fragment hides the item instead of throwing.
        menu.findItem(R.id.manage_favorites).setVisible(activity.mainFragment != null && activity.mainFragment.getSpeedDialFragment() != null && contactsPermissionGranted && activity.mainFragment.getCurrentTabPosition() == 0);
        menu.findItem(R.id.discover_our_features).setVisible(MultiServiceConfig.getInstance().hasAvailableService());
        // Deleting call logs needs tab 1, a call log fragment with items and call log permission;
        // the voicemail item below follows the same pattern on tab 3.
        menu.findItem(R.id.delete_call_logs).setVisible(activity.mainFragment != null && activity.mainFragment.getCallLogFragment() != null && activity.mainFragment.getCallLogFragment().hasItems() && callLogPermissionGranted && activity.mainFragment.getCurrentTabPosition() == 1);
        menu.findItem(R.id.delete_voicemails).setVisible(activity.mainFragment != null && activity.mainFragment.getVoicemailFragment() != null && activity.mainFragment.getVoicemailFragment().hasItems() && callLogPermissionGranted && activity.mainFragment.getCurrentTabPosition() == 3);
        MenuItem menuItem = menu.findItem(R.id.app_new_release_available);

        menuItem.setTitle(activity.getString(R.string.new_app_release_available_menuOptions) + " ");
        // Visibility depends only on whether the stored update info marks an optional update.
        menuItem.setVisible(UpdateInfoStore.getInstance(activity.getApplicationContext()).isOptionalUpdate());
        MenuItem customSettings = menu.findItem(R.id.menu_call_settings);
        // The settings icon is kept only when some themes are unavailable or fullscreen avatars
        // are shown; otherwise it is cleared.
        if (!ThemesManager.hasUnavailableThemes() && !ThemeUtils.shouldShowAvatarFullscreen()) {
            customSettings.setIcon(null);
        }
        MenuItem orangeNewsItem = menu.findItem(R.id.menu_orange_news);
        orangeNewsItem.setVisible(true);
        String currentServiceAlternativeName = activity.getString(R.string.app_alternative_name);
        // The news title is a formatted string that takes the app's alternative name as its
        // argument.
        orangeNewsItem.setTitle(activity.getString(R.string.mainNav_orangeNews_menuOptions, currentServiceAlternativeName));
        DialerPreferences dialerPreferences = DialerPreferences.getInstance();
        if (!dialerPreferences.shouldDisplayWhatsNewIcon()) {
            orangeNewsItem.setIcon(null);
        }
        MenuItem antiSpamDesactivatedMenuItem = menu.findItem(R.id.antispam_deactivated);
        MenuItem antiSpamactivatedMenuItem = menu.findItem(R.id.antispam_activated);
        // Both spam protection items lose their icons in right-to-left layouts, before the
        // settings object receives the two items to update.
        if (ActivityHelper.isRtlLayout()) {
            antiSpamactivatedMenuItem.setIcon(null);
            antiSpamDesactivatedMenuItem.setIcon(null);
        }
        SpamProtectionSettings spamProtectionSettings = SpamProtectionSettings.getInstance(activity.getApplicationContext());
        spamProtectionSettings.updateMenuItems(activity.getApplicationContext(), antiSpamactivatedMenuItem, antiSpamDesactivatedMenuItem);

        menu.findItem(R.id.menu_help_and_feedback).setVisible(true);
        ((MenuBuilder) menu).setOptionalIconsVisible(true);
        super.show();
    }
}
