/*
 * Screen that lists themes in two sections: themes stored on the phone, and themes that can be
 * downloaded. loadThemes builds both lists from ThemesManager on a fresh start, and saved instance
 * state restores them after recreation. Downloads run as ThemeDownloadTask instances on a
 * fixed-size pool and are registered in DownloadTaskRegistry. Their ids are tracked in
 * downloadingThemesIds, which the apply path later walks. Applying a theme records it in
 * ThemePreferences, cancels and switches the tracked downloads, then restarts the main activity.
 * Dialog callbacks for apply, postpone, delete and sphere choice route back into these methods,
 * and the resumed flag suppresses dialogs while the screen is paused.
 */
package com.orange.phone.themes.activity;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.orange.labs.dialler.R;
import com.orange.phone.ODActivity;
import com.orange.phone.analytics.Analytics;
import com.orange.phone.analytics.CoreTag;
import com.orange.phone.analytics.Tag;
import com.orange.phone.dialog.DialogBuilder;
import com.orange.phone.avatar.SphereSetup;
import com.orange.phone.sphere.Sphere;
import com.orange.phone.sphere.SphereManager;
import com.orange.phone.sphere.SphereStore;
import com.orange.phone.themes.DeleteListener;
import com.orange.phone.themes.dialog.ApplyThemeDialog;
import com.orange.phone.themes.dialog.ApplyThemeListener;
import com.orange.phone.themes.dialog.ApplyThemeWithSpheresDialog;
import com.orange.phone.themes.dialog.ApplyThemeWithSpheresListener;
import com.orange.phone.themes.dialog.DeleteThemeDialog;
import com.orange.phone.themes.dialog.DeleteThemeListener;
import com.orange.phone.util.SphereRegistrar;
import com.orange.phone.util.ThemeUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * This Activity displays the list of available themes
 */
public class ThemesChoiceActivity extends ODActivity implements ThemeActionListener,
    ApplyThemeListener, ApplyThemeWithSpheresListener, DeleteThemeListener {

    private static final String TAG = ThemesChoiceActivity.class.getSimpleName();
    /**
     * Set by setupAdapter. The lists saved on recreation are read from this adapter's getters, not
     * from localThemes or downloadableThemes.
     */
    ThemesRecyclerAdapter themesAdapter;
    /**
     * Built in onCreate with core and maximum size both equal to the processor count and an
     * unbounded queue, so extra downloads wait in the queue instead of failing.
     */
    private ThreadPoolExecutor downloadExecutor;
    private Sphere sphere;
    private RecyclerView themesRecyclerView;
    /**
     * True between onResume and onPause. Every method that shows a dialog returns early while it
     * is false, so no dialog is shown on a paused screen.
     */
    private boolean resumed = true;
    private ArrayList localThemes;
    private ArrayList downloadableThemes;
    /**
     * Ids of themes whose download was started or is still registered. markDownloading keeps it
     * free of duplicates, it is saved and restored across recreation, and applyThemeToSphere walks
     * it.
     */
    ArrayList downloadingThemesIds;

    /**
     * Loads the themes and displays them.
     */
    private void loadThemes() {
        localThemes = new ArrayList();
        downloadableThemes = new ArrayList();
        ArrayList themesToDownload = new ArrayList();
        Intent intent = getIntent();
        boolean shouldDownloadTheme = false;
        // A launch intent carrying THEME_TO_DOWNLOAD_DIRECTLY starts those downloads. Otherwise
        // the previous theme for each special sphere key is cleared.
        if (intent != null && intent.hasExtra("THEME_TO_DOWNLOAD_DIRECTLY")) {
            int themesToDownloadArray[] = intent.getIntArrayExtra("THEME_TO_DOWNLOAD_DIRECTLY");
            if (themesToDownloadArray != null) {
                for (int themeId : themesToDownloadArray) {
                    themesToDownload.add(themeId);
                }
            }
            // the requested ids have been read: remove this extra from the intent.
            intent.removeExtra("THEME_TO_DOWNLOAD_DIRECTLY");
            // This stays true even when the array was null. In that case themesToDownload is
            // empty, so the check further down still starts nothing.
            shouldDownloadTheme = true;
        } else {
            for (String id : (List<String>) SphereStore.SPECIAL_KEYS) {
                ThemePreferences.getInstance().clearPreviousTheme(id);
            }
        }
        ThemePreferences.getInstance().setNewThemeNotified(false);
        // Each available theme lands in exactly one list: the local list when its files exist and
        // no download is running, otherwise the downloadable list.
        for (Theme theme : (ArrayList<Theme>) ThemesManager.getAvailableThemes()) {
            // A theme counts as downloading only while the registry still holds a task for its id.
            boolean isThemeDownloading = DownloadTaskRegistry.findTask(theme.getId()) != null;
            theme.setDownloading(isThemeDownloading);

            if (isThemeDownloading) {
                markDownloading(theme.getId());
            }

            // A theme whose files exist but whose task is still registered goes to the
            // downloadable section, not the local one.
            if (com.orange.phone.themes.ThemeUtils.themeExists(this, theme.getId()) && !isThemeDownloading) {
                // theme present on the phone but not marked as installed: delete it
                if (!ThemePreferences.getInstance().isThemeInstalled(theme.getId())) {
                    // Deletion reports back through the listener, which later moves the theme into
                    // the downloadable section. The theme is still added to the local list just
                    // below.
                    com.orange.phone.themes.ThemeUtils.deleteTheme(this, theme.getId(), createDeletionListener(theme));
                }
                LocalTheme localTheme = new LocalTheme(theme);
                localThemes.add(localTheme);
            } else {
                // theme not downloaded, it is displayed in "downloadable themes" section.
                boolean themeSeen = ThemePreferences.getInstance().isThemeSeen(theme.getId());
                // The new flag is computed before the theme is marked seen. A theme therefore
                // shows as new only on the first load that lists it.
                theme.setNew(!themeSeen);
                DownloadableTheme downloadableTheme = new DownloadableTheme(theme);
                downloadableThemes.add(downloadableTheme);
                if (!themeSeen) {
                    ThemePreferences.getInstance().markThemeSeen(theme.getId());
                }
                // themes requested by the intent are downloaded directly
                if (!themesToDownload.isEmpty() && themesToDownload.contains(theme.getId()) && shouldDownloadTheme) {
                    // Null views are passed because no rows exist yet: setupAdapter only runs
                    // after this loop.
                    downloadableTheme.setDownloading(true);
                    startDownload(downloadableTheme, null, null);
                }
            }
        }
        // adding default theme
        Theme defaultTheme = SphereRegistrar.createTheme(this, sphere.getId2());
        localThemes.add(defaultTheme);
        // Sorting uses the elements' compareTo. Theme's version orders by sortOrder ascending,
        // then by name, so sort orders 0 and 2 put the 0 first, and two themes at 0 sort as
        // "Autumn" before "Winter".
        Collections.sort(localThemes);
        Collections.sort(downloadableThemes);

        setupAdapter();
    }

    private void startDownload(Theme theme, ProgressBar loader, ImageButton toggle) {
        ProgressListener progressListener = createDownloadCallback(theme, loader, toggle);
        // High-density screens get the xxxhdpi package; every other screen gets the mdpi one.
        String downloadUrl = ThemeUtils.isHighDensity(this) ? theme.getXxxhdpiDownloadUrl() : theme.getMdpiDownloadUrl();
        ThemeDownloadTask task = new ThemeDownloadTask(
                downloadUrl, theme.getId(), progressListener);

        // The task is registered before it runs, so findTask can locate it from onCancelRequested,
        // applyThemeToSphere or a later loadThemes.
        DownloadTaskRegistry.addTask(task);
        markDownloading(theme.getId());
        Bundle bundle = new Bundle();
        bundle.putString("NAME", theme.getName());
        Analytics.getInstance().trackEvent(getApplicationContext(), CoreTag.Event.DOWNLOAD_THEME, bundle);
        // Running on downloadExecutor instead of AsyncTask's default executor lets several
        // downloads progress at once, up to the pool size. The application context is passed so
        // the task does not hold this activity.
        task.executeOnExecutor(downloadExecutor, new Context[]{getApplicationContext()});
    }

    private ProgressListener createDownloadCallback(Theme theme, ProgressBar loader,
                                                    ImageButton toggle) {
        // loader and toggle may be null when the download was started from loadThemes.
        return new ThemeToggleListener(this, theme, toggle, loader);
    }

    void selectCurrentTheme(Theme theme) {
        applyThemeToSphere(theme, sphere.getId2());
    }

    /**
     * The int is boxed for both contains and add, so an id is stored at most once.
     */
    private void markDownloading(int id) {
        if (!downloadingThemesIds.contains(id)) {
            downloadingThemesIds.add(id);
        }
    }

    private void applyThemeToSphere(Theme theme, String sphereName) {
        Bundle bundle = new Bundle();
        bundle.putString("NAME", theme.getName());
        Analytics.getInstance().trackEvent(getApplicationContext(), CoreTag.Event.SELECT_THEME, bundle);
        DialogBuilder builder = new DialogBuilder(this);
        // The processing dialog cannot be dismissed by the user; it stays up until the main
        // activity restarts.
        builder.setCancelable(false);
        builder.setMessage(R.string.themes_popup_processing);
        resourceReleaser = builder.create();
        resourceReleaser.show();

        ThemePreferences.getInstance().applyTheme(this, sphereName, theme.getId(), theme.getRelease());
        // Runs after the preference write, so the reset happens only once the new theme and
        // release are recorded for the sphere.
        SphereSetup.reset();

        if (!downloadingThemesIds.isEmpty()) {
            for (int i = 0; i < downloadingThemesIds.size(); i++) {
                // Only the final tracked id gets true. For ids [4, 7] the calls are switchTheme(4,
                // false) and then switchTheme(7, true).
                boolean last = (i == (downloadingThemesIds.size() - 1));
                // The lookup uses the id at position i.
                AsyncTask downloadTask = DownloadTaskRegistry.findTask(((Integer) downloadingThemesIds.get(i)).intValue());
                if (downloadTask != null) {
                    // A task is cancelled only if it is still registered, but switchTheme is
                    // called for every tracked id regardless.
                    downloadTask.cancel(true);
                }
                ThemesManager.switchTheme(this, ((Integer) downloadingThemesIds.get(i)).intValue(), last);
            }
        }
        ThemeUtils.restartMainActivity(this, this);
    }

    /**
     * Used after a deletion: each listed sphere falls back to its default theme. If the current
     * sphere is among them, the full apply path runs and the main activity restarts.
     */
    private void applyToSpheres(List sphereNames) {
        for (Object sphereName1 : sphereNames) {
            String sphereName = (String) sphereName1;
            Theme defaultTheme = SphereRegistrar.createTheme(this, sphereName);
            removeThemeFromSphere(defaultTheme, sphereName);
        }
        if (sphereNames.contains(sphere.getId2())) {
            applyThemeToSphere(SphereRegistrar.createTheme(this, sphere.getId2()), sphere.getId2());
        }
    }

    private void setupAdapter() {
        themesAdapter = new ThemesRecyclerAdapter(this, localThemes, downloadableThemes, this);
        themesRecyclerView.setAdapter(themesAdapter);
    }

    @Override
    protected Tag.Activity getTrackingTag() {
        return CoreTag.Activity.THEMES_CHOICE;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.themes_choice_activity);
        showTitleResWithAction(R.string.myTelephone_chooseATheme, this::onBackPressed);
        sphere = SphereManager.getInstance().getCurrentSphere();
        downloadingThemesIds = new ArrayList();
        // On an 8-core device up to 8 downloads run together. The 60-second keep-alive never
        // applies, because no thread exceeds the core size.
        int themeChoicePoolSize = Runtime.getRuntime().availableProcessors();
        downloadExecutor = new ThreadPoolExecutor(
            themeChoicePoolSize,
            themeChoicePoolSize,
            60,
            TimeUnit.SECONDS,
            new LinkedBlockingQueue()
        );
        themesRecyclerView = (RecyclerView) findViewById(R.id.themes_recyclerview);
        RecyclerView.LayoutManager mLayoutManager = new LinearLayoutManager(this);
        themesRecyclerView.setLayoutManager(mLayoutManager);
        // On a fresh start the registry is initialized and the themes are loaded. On recreation
        // the lists come from the bundle and no reload or deletion happens.
        if (savedInstanceState == null) {
            DownloadTaskRegistry.initialize();
            loadThemes();
        } else {
            if (savedInstanceState.containsKey("LOCAL_THEMES")) {
                localThemes = (ArrayList) savedInstanceState.getSerializable("LOCAL_THEMES");
                downloadableThemes = (ArrayList) savedInstanceState.getSerializable("DOWNLOADABLE_THEMES");
                setupAdapter();
            }
            if (savedInstanceState.containsKey("DOWNLOADING_THEMES_ID_LIST")) {
                // The restored list replaces the empty one created above.
                downloadingThemesIds = savedInstanceState.getIntegerArrayList("DOWNLOADING_THEMES_ID_LIST");
            }
        }
        if (ThemePreferences.getInstance().shouldDisplayThemesUpdate()) {
            // The flag is cleared before the dialog is shown, so the update notice appears once.
            ThemePreferences.getInstance().setShouldDisplayThemesUpdate(false);
            DialogBuilder dialogBuilder = new DialogBuilder(this);
            dialogBuilder.setMessage(R.string.themes_popup_title_some_themes_updated);
            dialogBuilder.setPositiveButton(R.string.btn_ok, null);
            resourceReleaser = dialogBuilder.create();
            resourceReleaser.show();
        }
        // The header for choosing a sphere appears only when more than one sphere exists.
        if (SphereManager.getInstance().hasMultipleSpheres()) {
            showApplySphereHeader();
        }
        ThemePreferences.getInstance().setThemesChoiceScreenAlreadyDisplayed(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
        resumed = false;
    }

    final void showMoreOptions(Theme theme, ArrayList sphereNames) {
        if (!resumed) {
            return;
        }
        ApplyThemeWithSpheresDialog.showApplyWithSpheresDialog(getFragmentManager(), theme, sphereNames);
    }

    @Override
    public void deleteTheme(Theme theme) {
        Bundle bundle = new Bundle();
        bundle.putString("NAME", theme.getName());
        Analytics.getInstance().trackEvent(getApplicationContext(), CoreTag.Event.DELETE_THEME, bundle);
        com.orange.phone.themes.ThemeUtils.deleteTheme(this, theme.getId(), createDeletionListener(theme));
    }

    @Override
    public void onCancelRequested(Theme theme, ProgressBar loader, ImageButton toggle) {
        // Rebinds the running task for this theme to the given row views through a fresh
        // ThemeToggleListener. If no task is registered, nothing happens.
        ThemeDownloadTask downloader = DownloadTaskRegistry.findTask(theme.getId());
        if (downloader != null) {
            downloader.setListener(createDownloadCallback(theme, loader, toggle));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        resumed = true;
    }

    /**
     * The current sphere is skipped; callers handle it through selectCurrentTheme or refreshTheme.
     */
    final void removeThemeFromSpheres(Theme theme, ArrayList spherenames) {
        for (Object spherename1 : spherenames) {
            String spherename = (String) spherename1;
            if (!sphere.getId2().equals(spherename)) {
                removeThemeFromSphere(theme, spherename);
            }
        }
    }

    @Override
    public void onDownloadRequested(Theme theme, ProgressBar loader, ImageButton toggle) {
        startDownload(theme, loader, toggle);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        // These keys must match the ones onCreate reads when restoring.
        outState.putSerializable("LOCAL_THEMES", themesAdapter.getLocalThemes());
        outState.putSerializable("DOWNLOADABLE_THEMES", themesAdapter.getDownloadableThemes());
        outState.putSerializable("DOWNLOADING_THEMES_ID_LIST", downloadingThemesIds);
        super.onSaveInstanceState(outState);
    }

    private boolean isCurrentTheme(Theme theme) {
        // A theme is current when the sphere's tint equals its id.
        return sphere.getTint() == theme.getId();
    }

    @Override
    public void applyTheme(Theme theme) {
        selectCurrentTheme(theme);
    }

    @Override
    public void onThemeSelected(Theme theme) {
        showDetails(theme);
    }

    @Override
    public void applyThemeWithSpheres(Theme theme, ArrayList sphereNames) {
        removeThemeFromSpheres(theme, sphereNames);
        refreshTheme(theme);
    }

    private void refreshTheme(Theme theme) {
        // contains relies on Theme.equals, which compares ids only, so a different instance with
        // the same id still matches.
        if (themesAdapter.getDownloadableThemes().contains(theme)) {
            themesAdapter.removeDownloadableTheme(theme);
        }
        if (!themesAdapter.getLocalThemes().contains(theme)) {
            themesAdapter.addLocalTheme(theme);
        }
        themesAdapter.notifyDataSetChanged();
    }

    void showError(int cause) {
        if (!resumed) {
            return;
        }
        showErrorDialog(cause);
    }

    void showPreview(Theme theme) {
        if (!resumed) {
            return;
        }
        ApplyThemeDialog.showApplyDialog(getFragmentManager(), theme);
    }

    private void showDetails(Theme theme) {
        if (!resumed) {
            return;
        }
        DeleteThemeDialog.showDeleteDialog(getFragmentManager(), theme);
    }

    @Override
    public void postponeTheme(Theme theme) {
        refreshTheme(theme);
    }

    @Override
    public void postponeThemeWithSpheres(Theme theme, ArrayList spherenames) {
        removeThemeFromSpheres(theme, spherenames);
        selectCurrentTheme(theme);
    }

    @Override
    public void onThemeDeleted(Theme theme) {
        // The deleted theme is applied only when it is not the current sphere's tint.
        if (!isCurrentTheme(theme)) {
            selectCurrentTheme(theme);
        }
    }

    private void removeThemeFromSphere(Theme theme, String spherename) {
        // The tint is set only for sphere names SphereManager knows, but the preference assignment
        // always happens.
        if (SphereManager.getInstance().getSphereNames().contains(spherename)) {
            SphereManager.getInstance().getSphereByName(spherename).setTint(theme.getId());
        }
        ThemePreferences.getInstance().assignTheme(this, spherename, theme.getId(), theme.getRelease());
    }

    DeleteListener createDeletionListener(final Theme theme) {
        // On success the theme's installed flag and release are cleared, and spheres of its type
        // get their default theme. The theme then moves to the downloadable section with its
        // present and preview flags reset. On failure, cause 1 shows the deletion error.
        return success -> {
            if (success) {
                ThemePreferences.getInstance().setThemeInstalled(theme.getId(), false);
                ThemePreferences.getInstance().removeThemeRelease(theme.getId());
                List spherenames = SphereManager.getInstance().getSphereNamesOfType(theme.getId());
                if (!spherenames.isEmpty()) {
                    applyToSpheres(spherenames);
                }
                themesAdapter.updateLocalTheme(theme);
                theme.setPresentOnPhone(false);
                theme.setPreviewDisplayed(false);
                themesAdapter.addDownloadableTheme(theme);
                themesAdapter.notifyDataSetChanged();
            } else {
                showError(1);
            }
        };
    }

    private void showErrorDialog(int cause) {
        int resourceId;
        DialogBuilder dialogBuilder = new DialogBuilder(this);
        // Causes 3 and 4 show the no-network message. Every other cause, such as the 1 from a
        // failed deletion, shows the deletion error.
        if (cause == 3 || cause == 4) {
            resourceId = R.string.themes_download_error_no_network;
        } else {
            resourceId = R.string.themes_download_deletion_error;
        }
        dialogBuilder.setMessage(resourceId);
        dialogBuilder.setPositiveButton(R.string.btn_ok, null);
        dialogBuilder.setCancelable(false);
        resourceReleaser = dialogBuilder.create();
        resourceReleaser.show();
    }

    @Override
    public void onThemeIdSelected(String themeName) {
        themesRecyclerView.setContentDescription(getString(R.string.themes_root_content_description, themeName));
    }

    private void showApplySphereHeader() {
        LinearLayout applyThemeSphereheaderLayout = (LinearLayout) findViewById(R.id.themes_header_layout);
        applyThemeSphereheaderLayout.setVisibility(View.VISIBLE);
        TextView applyThemeSphereHeader = (TextView) findViewById(R.id.themes_header_apply_sphere_value);
        String sphereName = sphere.getName();
        // A null sphere name is shown as empty text, and the underline spans the whole text.
        SpannableString spanString = new SpannableString(sphereName == null ? "" : sphereName);
        spanString.setSpan(new UnderlineSpan(), 0, spanString.length(), 0);
        applyThemeSphereHeader.setText(spanString);
        applyThemeSphereheaderLayout.setOnClickListener(v -> showApplySphereDialog());
    }

    private void showApplySphereDialog() {
        if (!resumed) {
            return;
        }
        TextView applyThemeToSphere = (TextView) findViewById(R.id.themes_header_apply_sphere_value);
        // After the user picks a sphere, a switching dialog is shown and the main activity
        // restarts so the choice takes effect.
        SphereManager.getInstance().showPicker(this, () -> {
            resourceReleaser = SphereRegistrar.createSwitchingDialog(this);
            resourceReleaser.show();
            ThemeUtils.restartMainActivity(this, this);
        }, applyThemeToSphere, null);
    }
}
