/*
 * Tracks one theme download for the themes choice screen, bound to the row's button and progress
 * bar. Float callbacks move the bar; the int callback ends the download. A result of 0 records the
 * theme as installed and then uses the spheres that previously had this theme to choose between a
 * preview, more options, or detaching it. Any other code shows the error and removes partial
 * files. Both outcomes then drop the download from the activity's tracking and the task registry
 * and refresh the list.
 */
package com.orange.phone.themes.activity;

import android.widget.ImageButton;
import android.widget.ProgressBar;

import com.orange.labs.dialler.R;
import com.orange.phone.sphere.SphereManager;
import com.orange.phone.sphere.SphereStore;
import com.orange.phone.themes.ThemeUtils;

import java.util.ArrayList;

class ThemeToggleListener implements ProgressListener {
    final Theme theme;
    final ImageButton button;
    final ThemesChoiceActivity activity;
    final ProgressBar progressBar;

    ThemeToggleListener(ThemesChoiceActivity activity, Theme theme, ImageButton button, ProgressBar progressBar) {
        this.activity = activity;
        this.theme = theme;
        this.button = button;
        this.progressBar = progressBar;
    }

    @Override
    public void onProgress(float progress) {
        if (progressBar != null) {
            ProgressBar progressBar = this.progressBar;
            progressBar.setProgress((int) progress);
        }
    }

    @Override
    public void onProgress(int result) {
        switch (result) {
            // 0 means the download succeeded, anything else is an error code
            case 0:
                // Clears cached theme data first, then records release and install, so
                // getThemeRelease and getInstalledThemes see the new download.
                ThemeUtils.clearTheme(theme.getId());
                ThemePreferences.getInstance().setThemeRelease(theme.getId(), theme.getRelease());
                ThemePreferences.getInstance().setThemeInstalled(theme.getId(), true);
                theme.setPresentOnPhone(true);
                if (button != null) {
                    button.setBackgroundColor(activity.getColor(R.color.cfont_07));
                }


                // Collects every special sphere whose remembered theme is this one and consumes
                // each record as it is found.
                ArrayList<String> spheresPreviouslyAssociedToTheme = new ArrayList<>();
                for (String sphereId:SphereStore.SPECIAL_KEYS) {
                    if (theme.getId() ==ThemePreferences.getInstance().getPreviouslyAssociatedThemeId(sphereId)){
                        spheresPreviouslyAssociedToTheme.add(sphereId);
                        ThemePreferences.getInstance().clearPreviousTheme(sphereId);
                    }
                }
                // Example: if two spheres remembered this theme and neither is current, it is
                // removed from both and selected; if one of them is current, more options are
                // shown instead.
                if (spheresPreviouslyAssociedToTheme.isEmpty()){
                    activity.showPreview(theme);
                }else if (spheresPreviouslyAssociedToTheme.size()==1){
                    // A single match is simply previewed when that sphere is current; otherwise
                    // more options are shown and the theme is selected.
                    if(spheresPreviouslyAssociedToTheme.get(0).equals(SphereManager.getInstance().getCurrentSphere().getId2())){
                        activity.showPreview(theme);
                    }else {
                        activity.showMoreOptions(theme, spheresPreviouslyAssociedToTheme);
                        activity.selectCurrentTheme(theme);
                    }
                }else {
                    if (spheresPreviouslyAssociedToTheme.contains(SphereManager.getInstance().getCurrentSphere().getId2())) {
                        activity.showMoreOptions(theme, spheresPreviouslyAssociedToTheme);
                    } else {
                        activity.removeThemeFromSpheres(theme, spheresPreviouslyAssociedToTheme);
                        activity.selectCurrentTheme(theme);
                    }
                }

                break;
            default:
                // Any nonzero code is an error: it is shown, and the theme's files are deleted
                // only if they exist.
                activity.showError(result);
                if (ThemeUtils.themeExists(activity, theme.getId())) {
                    ThemeUtils.deleteTheme(activity, theme.getId(), activity.createDeletionListener(theme));
                }
                // Remembered associations are cleared here too, but not acted on.
                for (String sphereId:SphereStore.SPECIAL_KEYS) {
                    if (theme.getId() ==ThemePreferences.getInstance().getPreviouslyAssociatedThemeId(sphereId)){
                        ThemePreferences.getInstance().clearPreviousTheme(sphereId);
                    }
                }
                break;
        }
        // Runs after either outcome; boxing the id makes remove match it as an element value.
        activity.downloadingThemesIds.remove(Integer.valueOf(theme.getId()));
        DownloadTaskRegistry.removeTask(theme.getId());
        theme.setDownloading(false);
        activity.themesAdapter.notifyDataSetChanged();
    }
}
