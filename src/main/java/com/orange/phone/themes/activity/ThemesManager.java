/*
 * Keeps the installed themes in step with the theme list saved by the remote theme service, then
 * applies the changes. getAvailableThemes parses that saved JSON into Theme objects.
 * reconcileThemes compares it with the installed ids in ThemePreferences. It deletes ordinary
 * themes at once but only records changes to themes used by special spheres. checkThemesOnStart
 * later uses those recorded lists, or a service-disabled flag, to reset affected spheres, delete
 * theme files and restart. All shared state lives in ThemePreferences.getInstance(), so
 * checkThemesOnStart only sees what the last reconcileThemes call stored.
 */
package com.orange.phone.themes.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.orange.labs.dialler.R;
import com.orange.phone.DialtactsActivity;
import com.orange.phone.dialog.Dialog2;
import com.orange.phone.dialog.DialogBuilder;
import com.orange.phone.settings.multiservice.MultiServiceConfig;
import com.orange.phone.sphere.SphereManager;
import com.orange.phone.sphere.SphereStore;
import com.orange.phone.util.SphereRegistrar;
import com.orange.phone.util.ThemeUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ThemesManager {

    /**
     * Removes one installed theme. With restartApp true, context is cast to Activity, so callers
     * must then pass an Activity.
     */
    static void switchTheme(Context context, int themeId, boolean restartApp) {
        ThemePreferences themePreferences = ThemePreferences.getInstance();

        // Before the files go, any special sphere still using this theme id is reset to the theme
        // SphereRegistrar builds for it.
        for (String emoji : SphereStore.SPECIAL_KEYS) {
            int currentSphereThemeId = themePreferences.getSphereTheme(emoji);
            if (currentSphereThemeId == themeId) {
                updateThemeState(context, emoji);
            }
        }

        // Deletion reports back through a callback, so the installed flag and any restart happen
        // only after it finishes. On success the theme is marked uninstalled. When restartApp is
        // set, RestartActivity.restart runs on success and ThemeUtils.restartMainActivity runs in
        // either case.
        com.orange.phone.themes.ThemeUtils.deleteTheme(context, themeId, deleted -> {
                    if (deleted) {
                        ThemePreferences.getInstance().setThemeInstalled(themeId, false);
                        if (restartApp)
                            RestartActivity.restart(context, (Activity) context);
                    }
                    if (restartApp)
                        ThemeUtils.restartMainActivity(context, (Activity) context);
                }
        );
    }

    /**
     * Compares installed theme ids with the service's available list. Themes whose release changed
     * or that vanished are deleted now when no special sphere uses them. Otherwise they are stored
     * as updated or removed for checkThemesOnStart. Example: installed [5, 7], where 5 is a sphere
     * theme with stored release 1 and the list has release 2, and 7 is absent and unused. The
     * result is updated [5] and 7 deleted. No popup flag is set, because updated is not empty.
     */
    public static void reconcileThemes(Context context) {

        ThemePreferences preferences = ThemePreferences.getInstance();

        ArrayList<Theme> availableThemes = getAvailableThemes();
        ArrayList<Integer> installedThemes = preferences.getInstalledThemes();
        ArrayList<Integer> updatedThemes = new ArrayList<Integer>();
        ArrayList<Integer> removedThemes = new ArrayList<Integer>();

        List<Integer> currentSphereThemes = new ArrayList<>(SphereStore.SPECIAL_KEYS.size());
        for (String emoji : SphereStore.SPECIAL_KEYS) {
            currentSphereThemes.add(preferences.getSphereTheme(emoji));
        }

        // True only on the transition from active to inactive: the service is off now but the
        // stored flag says it was on. A service that stays off leaves it false.
        boolean themeServiceDisabled = false;

        boolean themeServiceActive = MultiServiceConfig.getInstance().themeService.isEnabled();

        if (!themeServiceActive && preferences.isThemeServiceActive()) {
            themeServiceDisabled = true;
        }

        preferences.setThemeServiceDisabled(themeServiceDisabled);
        preferences.setThemeServiceActive(themeServiceActive);


        // On that transition nothing is reconciled; checkThemesOnStart reads the stored disabled
        // flag and applies all themes instead.
        if (themeServiceDisabled) {
            // do nothing

        } else {

            boolean shouldDisplayPopup = false;
            // Parse installed themes
            for (Integer installedThemeId : installedThemes) {
                boolean installedThemeRemoved = true;
                boolean isSphereTheme = currentSphereThemes.contains(installedThemeId);

                for (Theme theme : availableThemes) {
                    if (theme.getId() == installedThemeId) {
                        // A release number that differs from the stored one, higher or lower,
                        // counts as an update.
                        if (preferences.getThemeRelease(installedThemeId) != theme.getRelease()) {
                            // Themes no special sphere uses are deleted without a restart. Sphere
                            // themes are deferred so the sphere can be reset at startup.
                            if (!isSphereTheme) {
                                switchTheme(context, installedThemeId, false);
                                shouldDisplayPopup = true;
                            } else {
                                updatedThemes.add(installedThemeId);
                            }
                        }

                        installedThemeRemoved = false;
                        break;
                    }
                }

                // If theme not found , considered removed
                if (installedThemeRemoved) {

                    // if it's a sphere theme, record it as removed
                    if (isSphereTheme) {
                        removedThemes.add(installedThemeId);
                    }
                    // if not, just remove
                    else {
                        switchTheme(context, installedThemeId, false);
                        shouldDisplayPopup = true;
                    }
                }
            }

            // Store updated/removed themes information
            preferences.setUpdatedThemes(updatedThemes);
            preferences.setRemovedThemes(removedThemes);

            // The "themes updated" popup is requested only when something was deleted now and
            // nothing was deferred. Pending sphere changes get their own handling in
            // checkThemesOnStart.
            if (updatedThemes.isEmpty() && removedThemes.isEmpty() && shouldDisplayPopup) {
                ThemePreferences.getInstance().setShouldDisplayThemesUpdate(true);
            }
        }
    }

    /**
     * Drops the theme resources kept in memory, so that they are read again from the installed
     * theme files after the themes configuration changed.
     */
    public static void reload() {
        for (int themeId : ThemePreferences.getInstance().getInstalledThemes()) {
            com.orange.phone.themes.ThemeUtils.clearTheme(themeId);
        }
    }

    /**
     * True when the service is enabled and at least one available theme was never marked seen by
     * refreshThemeStates. With the service off, or an empty or unreadable list, it is false.
     */
    public static boolean hasUnavailableThemes() {
        boolean res = false;
        if (!MultiServiceConfig.getInstance().themeService.isEnabled()) {
            return res;
        }

        for (Theme theme : ThemesManager.getAvailableThemes()) {
            if (!ThemePreferences.getInstance().isThemeSeen(theme.getId())) {
                return true;
            }
        }

        return res;
    }


    /**
     * Deletes every installed theme after clearing the pending-update and service-disabled flags.
     * With an empty installed list nothing is deleted and nothing restarts.
     */
    public static void applyAllThemes(final Context context) {
        ThemePreferences themePreferences = ThemePreferences.getInstance();

        themePreferences.setShouldDisplayThemesUpdate(false);
        themePreferences.setThemeServiceDisabled(false);

        ArrayList<Integer> installedThemes = themePreferences.getInstalledThemes();
        String currentSphereName = SphereManager.getInstance().getCurrentSphere().getName();
        int currentTintTheme = SphereManager.getInstance().getTint();
        boolean currentThemeAlreadyApplied = isThemeCurrent(context, currentSphereName, currentTintTheme);

        for (int i = 0; i < installedThemes.size(); i++) {
            // Only the last deletion may restart, and only when the current sphere's tint differs
            // from its registrar theme. Example: with 3 installed themes, i == 2 restarts if the
            // current theme is not already applied.
            boolean restartAppOnceDeletion = (i == installedThemes.size() - 1 && !currentThemeAlreadyApplied);
            switchTheme(context, installedThemes.get(i), restartAppOnceDeletion);
        }

    }

    /**
     * Non-cancelable dialog. OK just closes it, and the other button opens ThemesChoiceActivity
     * from the given context.
     */
    public static void showThemesUpdatedPopup(Context context) {
        DialogBuilder d = new DialogBuilder(context);
        d.setTitle(R.string.themes_popup_title_list_updated);
        d.setMessage(R.string.themes_popup_subtitle_list_updated);

        d.setNegativeButton(R.string.btn_ok, null);
        d.setPositiveButton(R.string.themes_popup_go_to_theme, () -> {
            Intent intent = new Intent(context, ThemesChoiceActivity.class);
            context.startActivity(intent);
        });
        d.setCancelable(false);
        d.create().show();
    }


    /**
     * Deletes the given themes in one call and clears their installed flags in the callback,
     * whatever the result. The restart, or the relaunch of DialtactsActivity carrying bundle as
     * extras, happens only when deletion succeeded.
     */
    private static void applyThemesAndRestart(final Context context, ArrayList<Integer> themesToRemove, Bundle bundle, boolean restartApp) {

        com.orange.phone.themes.ThemeUtils.deleteThemes(context, themesToRemove, deleted -> {
                    for (int themeId : themesToRemove) {
                        ThemePreferences.getInstance().setThemeInstalled(themeId, false);
                    }

                    if (deleted) {
                        if (restartApp)
                            RestartActivity.restart(context, bundle);
                        else {
                            Intent restartMainActivity = new Intent(context, DialtactsActivity.class);
                            restartMainActivity.putExtras(bundle);
                            context.startActivity(restartMainActivity);
                        }
                    }
                }
        );
    }

    /**
     * Builds Theme objects from the JSON saved by the theme service. Each entry needs "id",
     * "name", "release" and an "mdpi" and "xxxhdpi" object, each with size, baseUrl, thumbnail,
     * downloadUrl and previewPicturesList. An empty or null string gives an empty list.
     */
    static ArrayList<Theme> getAvailableThemes() {
        ArrayList<Theme> themes = new ArrayList<>();
        String jsonString = MultiServiceConfig.getInstance().themeService.getSavedThemes();
        if (!TextUtils.isEmpty(jsonString)) {
            try {
                JSONObject jsonObject = new JSONObject(jsonString);
                JSONArray availableArray = jsonObject.getJSONArray("available");

                for (int i = 0; i < availableArray.length(); i++) {
                    JSONObject currentTheme = availableArray.getJSONObject(i);

                    JSONObject mdpiObject = currentTheme.getJSONObject("mdpi");
                    JSONObject xxxhdpiObject = currentTheme.getJSONObject("xxxhdpi");


                    int sizeMdpi;
                    int sizeXxxhdpi;

                    String thumbnailMdpi;
                    String thumbnailXxxhdpi;
                    String downloadUrlMdpi;
                    String downloadUrlXxxhdpi;
                    ArrayList<String> previewPicturesListMdpi;
                    ArrayList<String> previewPicturesListXxxhdpi;

                    int id = currentTheme.getInt("id");
                    String name = currentTheme.getString("name");

                    // Each size is read from its own density object.
                    sizeMdpi = mdpiObject.getInt("size");
                    sizeXxxhdpi = xxxhdpiObject.getInt("size");

                    // Missing optional fields fall back to Integer.MAX_VALUE for sortOrder and to
                    // empty strings for type and endDate.
                    int sortOrder = currentTheme.has("sortOrder") ? currentTheme.getInt("sortOrder") : Integer.MAX_VALUE;

                    String dateType = currentTheme.has("type") ? currentTheme.getString("type") : "";

                    String endDate = currentTheme.has("endDate") ? currentTheme.getString("endDate") : "";

                    int release = currentTheme.getInt("release");

                    String baseUrlMdpi = mdpiObject.getString("baseUrl");
                    String baseUrlXxxhdpi = xxxhdpiObject.getString("baseUrl");

                    String thumnailRelativeUrlMdpi = mdpiObject.getString("thumbnail");
                    String thumbnailRelativeUrlXxxhdpi = xxxhdpiObject.getString("thumbnail");

                    thumbnailMdpi = baseUrlMdpi.concat(thumnailRelativeUrlMdpi);
                    thumbnailXxxhdpi = baseUrlXxxhdpi.concat(thumbnailRelativeUrlXxxhdpi);

                    String downloadRelativeUrlMdpi = mdpiObject.getString("downloadUrl");
                    String downloadRelativeUrlXxxhdpi = xxxhdpiObject.getString("downloadUrl");

                    downloadUrlMdpi = baseUrlMdpi.concat(downloadRelativeUrlMdpi);
                    downloadUrlXxxhdpi = baseUrlXxxhdpi.concat(downloadRelativeUrlXxxhdpi);

                    JSONArray mdpiPreviews = mdpiObject.getJSONArray("previewPicturesList");
                    JSONArray xxxdpiPreviews = xxxhdpiObject.getJSONArray("previewPicturesList");

                    previewPicturesListMdpi = new ArrayList<>(mdpiPreviews.length());
                    for (int j = 0; j < mdpiPreviews.length(); j++) {
                        String previewRelativeUrl = mdpiPreviews.getString(j);
                        previewPicturesListMdpi.add(baseUrlMdpi.concat(previewRelativeUrl));
                    }

                    previewPicturesListXxxhdpi = new ArrayList<>(xxxdpiPreviews.length());
                    for (int j = 0; j < xxxdpiPreviews.length(); j++) {
                        String previewRelativeUrl = xxxdpiPreviews.getString(j);
                        previewPicturesListXxxhdpi.add(baseUrlXxxhdpi.concat(previewRelativeUrl));
                    }

                    // The sizes are passed xxxhdpi first, then mdpi, in that order.
                    themes.add(new Theme(id, name, sortOrder, dateType, endDate, release, thumbnailMdpi, thumbnailXxxhdpi, downloadUrlMdpi,
                            downloadUrlXxxhdpi, previewPicturesListMdpi, previewPicturesListXxxhdpi, sizeXxxhdpi, sizeMdpi));
                }

            } catch (JSONException e) {
                // A malformed entry stops parsing, and the themes read before it are still
                // returned.
                return themes;
            }
        }

        return themes;
    }

    /**
     * Marks every theme now in the service list as seen, which makes hasUnavailableThemes false
     * until new ids appear.
     */
    public static void refreshThemeStates() {

        for (Theme theme : getAvailableThemes()) {
            ThemePreferences.getInstance().markThemeSeen(theme.getId());
        }

    }

    /**
     * Returns the service-disabled dialog when one is shown, so the caller can keep or dismiss it,
     * and null in all other cases.
     */
    public static Dialog2 checkThemesOnStart(Context context) {

        ThemePreferences themePreferences = ThemePreferences.getInstance();
        boolean isCurrentSphereAlreadyUpdatedToLatestTheme = true;

        for (String emoji : SphereStore.SPECIAL_KEYS) {
            // Each special sphere's tint is compared with the theme id SphereRegistrar builds for
            // it. One mismatch is enough to take the else branch.
            if (!isThemeCurrent(context, emoji, SphereManager.getInstance().getSphereByName(emoji).getTint())) {
                isCurrentSphereAlreadyUpdatedToLatestTheme = false;
            }
        }

        if (isCurrentSphereAlreadyUpdatedToLatestTheme) {

            // All spheres already match, so a disabled service needs no prompt and themes are
            // removed at once.
            if (themePreferences.hasThemeServiceBeenDisabled()) {
                applyAllThemes(context);
            }

        } else {

            // Handling of current sphere
            if (themePreferences.hasThemeServiceBeenDisabled()) {

                // The user must confirm before the themes are removed, because the dialog is not
                // cancelable.
                DialogBuilder d = new DialogBuilder(context);
                d.setMessage(R.string.themes_popup_service_disabled);

                d.setPositiveButton(R.string.btn_ok, () -> ThemesManager.applyAllThemes(context));

                d.setCancelable(false);
                Dialog2 dialog = d.create();
                dialog.show();
                return dialog;
            } else {

                // These lists were stored by reconcileThemes; both empty means there is nothing to
                // apply.
                ArrayList<Integer> removedThemes = themePreferences.getRemovedThemes();
                ArrayList<Integer> updatedThemes = themePreferences.getUpdatedThemes();
                if (!removedThemes.isEmpty() || !updatedThemes.isEmpty()) {
                    applyPendingChanges(context, removedThemes, updatedThemes);
                }
            }

        }

        return null;
    }


    /**
     * Applies the deferred sphere-theme changes. Affected spheres are reset and both stored lists
     * cleared, then all listed themes are deleted and the app restarts or relaunches.
     */
    private static void applyPendingChanges(final Context context, ArrayList<Integer> removedThemes, ArrayList<Integer> updatedThemes) {
        ThemePreferences themePreferences = ThemePreferences.getInstance();

        themePreferences.setShouldDisplayThemesUpdate(false);

        Bundle bundle = new Bundle();

        if (!removedThemes.isEmpty()) {
            bundle.putBoolean("themes_appleid_removed", true);
        }

        // Only the updated ids are written, from index 0, and the array is passed on as
        // "themes_applied_update".
        int[] themesUpdated = new int[removedThemes.size() + updatedThemes.size()];
        int i = 0;
        for (int themeDownloadedIx : updatedThemes) {
            themesUpdated[i] = themeDownloadedIx;
            i++;
        }

        if (!updatedThemes.isEmpty()) {
            bundle.putIntArray("themes_applied_update", themesUpdated);
        }

        boolean restart = false;
        int currentTintTheme = SphereManager.getInstance().getCurrentSphere().getTint();


        // A full restart is needed only when the current sphere's tint is among the changed ids.
        // Otherwise DialtactsActivity is simply started again with the bundle.
        if (updatedThemes.contains(currentTintTheme) || removedThemes.contains(currentTintTheme)) {
            restart = true;

        }

        for (String emoji : SphereStore.SPECIAL_KEYS) {
            int emojiThemeId = themePreferences.getSphereTheme(emoji);

            // Every special sphere's present theme is saved as its previous theme before any
            // reset, changed or not.
            ThemePreferences.getInstance().setPreviousTheme(emoji, emojiThemeId);

            if (updatedThemes.contains(emojiThemeId) || removedThemes.contains(emojiThemeId))
                updateThemeState(context, emoji);
        }

        // Both stored lists are cleared before deletion starts, so a later start does not apply
        // them twice.
        themePreferences.setRemovedThemes(null);
        themePreferences.setUpdatedThemes(null);

        // The updated ids are added to the removedThemes list itself, so updated themes are
        // deleted too and must be downloaded again.
        removedThemes.addAll(updatedThemes);
        applyThemesAndRestart(context, removedThemes, bundle, restart);
    }

    /**
     * Resets one special sphere to the theme SphereRegistrar builds for it, applied through
     * ThemePreferences with the value 1.
     */
    private static void updateThemeState(Context context, String emoji) {
        Theme emojiTheme = SphereRegistrar.createTheme(context, emoji);
        ThemePreferences.getInstance().applyTheme(context, emoji, emojiTheme.getId(), 1);
    }

    /**
     * Same dialog pattern as the list-updated popup. The chosen ids go to ThemesChoiceActivity
     * under "THEME_TO_DOWNLOAD_DIRECTLY".
     */
    public static void showThemesAppliedUpdatePopup(Context context, int[] themesDownloaded) {

        DialogBuilder d = new DialogBuilder(context);
        d.setTitle(R.string.themes_popup_title_applied_theme_updated);
        d.setMessage(R.string.themes_popup_subtitle_applied_theme_updated);

        d.setNegativeButton(R.string.slideshow_later_btn, null);
        d.setPositiveButton(R.string.themes_popup_update, () -> {
            Intent intent = new Intent(context, ThemesChoiceActivity.class);
            intent.putExtra("THEME_TO_DOWNLOAD_DIRECTLY", themesDownloaded);
            context.startActivity(intent);
        });
        d.setCancelable(false);
        d.create().show();
    }

    /**
     * Matches by id only, against the theme SphereRegistrar builds for the given sphere name.
     */
    private static boolean isThemeCurrent(Context context, String emoji, int themeId) {
        Theme remoteTheme = SphereRegistrar.createTheme(context, emoji);

        return themeId == remoteTheme.getId();
    }

}
