/*
 * Copies themes bundled in the assets into the themes root on disk, away from the calling thread.
 * installEmbeddedThemes schedules run on AsyncTask's executor only once the user is unlocked. run
 * sets themesDirPath, then parses each .json file under assets/themes into EmbeddedTheme objects.
 * A theme is unzipped from its asset archive when its directory is missing or empty or its stored
 * release differs, and its release is saved after the unzip. When any theme of a file was
 * installed, every listener hears about every theme of that file, along with the theme color read
 * from its installed colors file.
 */
package com.orange.phone.themes;

import android.content.Context;
import android.graphics.Color;
import android.os.AsyncTask;

import com.orange.phone.q0.ColorRes;
import com.orange.phone.themes.activity.ThemeColorParser;
import com.orange.phone.themes.activity.Theme;
import com.orange.phone.themes.activity.ThemePreferences;
import com.orange.phone.util.UserUnlockUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.xmlpull.v1.XmlPullParserException;

/**
 * EmbeddedThemeInstaller scans the json files of "assets/themes" and installs the themes described.
 * Then, it notifies listeners for each installed theme.
 */
public class EmbeddedThemeInstaller implements Runnable {

    private static final String TAG = EmbeddedThemeInstaller.class.getSimpleName();

    private final Context context;

    /**
     * An empty array still lets themes install; there is simply no one to notify.
     */
    private final EmbeddedThemeListener[] listeners;

    /**
     * Set at the start of run and then used by needsInstall and installTheme, which need run to
     * have set it first; the theme id is appended with no separator.
     */
    private String themesDirPath;

    /**
     * @param listeners listeners to notify when a embedded theme is installed.
     */
    public EmbeddedThemeInstaller(Context context, EmbeddedThemeListener... listeners) {
        this.context = context;
        this.listeners = listeners;
    }

    private JSONObject readJsonAsset(String themesConfigPath) {
        BufferedReader reader = null;
        try {
            InputStream inputStream = context.getAssets().open(themesConfigPath);

            reader = new BufferedReader(new InputStreamReader(inputStream));
            StringBuilder builder = new StringBuilder();

            String currentLine;
            // Line breaks are dropped, which leaves a JSON document's meaning intact because JSON
            // strings can't hold raw line breaks.
            while ((currentLine = reader.readLine()) != null) {
                builder.append(currentLine);
            }

            return new JSONObject(builder.toString());
        } catch (IOException | JSONException e) {
            // A null result makes parseThemeList return an empty list.
            return null;
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Scans assets/themes for themes descriptors, installs themes and notifies listeners.
     * This action needs unzipping so it is done in an async task.
     */
    public void installEmbeddedThemes() {
        // With the user locked, nothing is scheduled and no listener is called.
        if (UserUnlockUtils.isUserUnlocked2(context)) {
            AsyncTask.execute(this);
        }
    }

    @Override
    public void run() {
        try {
            themesDirPath = ThemeUtils.getThemesRoot(context);
            // Lists the entries directly under assets/themes; a null array ends the run without
            // installing anything.
            String[] availables = context.getAssets().list("themes");

            if (availables == null) {
                return;
            }

            // One density choice covers every theme: xxxhdpi archives on high-density screens,
            // mdpi otherwise.
            boolean isHighDpi = com.orange.phone.util.ThemeUtils.isHighDensity(context);

            for (String theme : availables) {
                // The suffix match ignores case, so THEME.JSON counts too; the asset path is
                // rebuilt as themes/ plus the name.
                if (theme.toLowerCase().endsWith(".json")) {
                    String message = "Found configuration file for embedded theme : " + theme;
                    installThemesFromConfig("themes" + File.separator + theme, isHighDpi);
                }
            }
        } catch (IOException ignored) {
        }
    }

    /**
     * Installs a theme from theme configuration json file and notifies registered listeners by
     * calling method {@link EmbeddedThemeListener#onThemeInstalled(Context, EmbeddedTheme, int)}.
     * @param themesConfigPath the path of the theme configuration json file.
     */
    private void installThemesFromConfig(String themesConfigPath, boolean isHighDpi) {
        List<EmbeddedTheme> embeddedThemes = this.parseThemeList(themesConfigPath);

        boolean needNotifyListeners = false;
        // Notification happens per file, not per theme: one changed theme makes listeners hear
        // about every theme in the file, including up-to-date ones, and a file with nothing to
        // install notifies no one.
        for (EmbeddedTheme theme : embeddedThemes) {
            if (needsInstall(theme)) {
                installTheme(theme, isHighDpi);
                needNotifyListeners = true;
                String message = "Embedded theme successfully installed : " + theme.getId();
            } else {
                String message = "Embedded theme already install : " + theme.getId();
            }
        }
        if (needNotifyListeners) {
            notifyListeners(embeddedThemes);
        }
    }

    /**
     * Notifies listeners by calling method
     * {@link EmbeddedThemeListener#onThemeInstalled(Context, EmbeddedTheme, int)}.
     */
    private void notifyListeners(List<EmbeddedTheme> embeddedThemes) {
        for (EmbeddedTheme themeToInstall : embeddedThemes) {
            // The color is resolved once per theme and shared by all listeners; it is 0 when the
            // colors file is missing or unreadable, or lacks the entry.
            int resolveThemeColor = resolveThemeColor(context, themeToInstall.getId(), ColorRes.themeColor);
            for (EmbeddedThemeListener themeListener : listeners) {
                themeListener.onThemeInstalled(context, themeToInstall, resolveThemeColor);
            }
        }
    }

    /**
     * @return true if the theme needs to be installed (not installed or with a different
     * release), false otherwise.
     */
    private boolean needsInstall(Theme theme) {
        File file = new File(themesDirPath + theme.getId());

        // A directory counts as installed only if it exists and holds at least one entry; an empty
        // one is reinstalled.
        boolean installed = file.exists() && file.isDirectory() &&
                file.list() != null && file.list().length != 0;
        boolean needsInstall = !installed;
        if (installed) {
            int previousRelease = ThemePreferences.getInstance().getThemeRelease(theme.getId());
            // Any difference counts, so an older release in the assets also reinstalls; example:
            // stored 3 and config 4 deletes the directory and returns true.
            needsInstall = theme.getRelease() != previousRelease;
            if (needsInstall) {
                String message = "Release has changed for embedded theme " + theme.getId() + ", current release  : " + previousRelease + ", new release " + theme.getRelease();
                // Old files are removed before installTheme unzips, so files dropped by the new
                // release don't linger.
                ThemeUtils.deleteRecursively(file);
            }
        }

        return needsInstall;
    }

    private void installTheme(Theme theme, boolean isHighDpi) {
        String filePath = isHighDpi ? theme.getXxxhdpiDownloadUrl() : theme.getMdpiDownloadUrl();
        filePath = filePath.replace("file:///android_asset/", "");

        String destinationPath = themesDirPath + theme.getId();
        File themeDir = new File(destinationPath);
        if (!themeDir.exists()) themeDir.mkdirs();

        try {
            InputStream inputStream = context.getAssets().open(filePath);
            ThemeUtils.unzipStream(inputStream, destinationPath);
            // The release is stored only after the unzip finishes without an IOException, so a
            // failed install leaves no release for this theme.
            ThemePreferences.getInstance().setThemeRelease(theme.getId(), theme.getRelease());
        } catch (IOException e) {
            String message = "Can not open theme : " + theme.getName();
        }
    }

    private int resolveThemeColor(Context context, int themeId, int color) {
        int result = 0;
        FileInputStream input = null;
        try {
            input = new FileInputStream(ThemeUtils.getColorsFile(context, themeId));
            Map<String, String> colorsMap = new ThemeColorParser().parse(input);
            // The entry name (no package or type) is the key in the parsed colors map, and its
            // value goes through Color.parseColor, e.g. "#FF8800".
            String colorName = context.getResources().getResourceEntryName(color);

            if (colorsMap != null && colorsMap.containsKey(colorName)) {
                result = Color.parseColor(colorsMap.get(colorName));
            }
        } catch (final IOException | XmlPullParserException e) {
            e.getMessage();
            // On I/O or XML errors, listeners receive 0 like any other color.
            result = 0;
        } finally {
            if (input != null) {
                try {
                    input.close();
                } catch (IOException ignored) {
                }
            }
        }

        return result;
    }

    /**
     * Parses the json theme config file and returns list of embedded theme (never {@code null}).
     */
    private ArrayList<EmbeddedTheme> parseThemeList(String themesConfigPath) {
        ArrayList<EmbeddedTheme> themeList = new ArrayList<>();
        JSONObject jsonObject = readJsonAsset(themesConfigPath);

        if (jsonObject != null) {
            try {
                // Each entry of "available" needs id, name, sphereId and release, plus "mdpi" and
                // "xxxhdpi" objects holding size, baseUrl, thumbnail, downloadUrl and
                // previewPicturesList.
                JSONArray themesConf = jsonObject.getJSONArray("available");

                for (int i = 0; i < themesConf.length(); i++) {
                    JSONObject themeConf = themesConf.getJSONObject(i);
                    JSONObject metadata_mdpi = themeConf.getJSONObject("mdpi");
                    JSONObject metadata_xxxhdpi = themeConf.getJSONObject("xxxhdpi");

                    int id = themeConf.getInt("id");
                    String name = themeConf.getString("name");
                    String sphereId = themeConf.getString("sphereId");

                    int size_xxxhdpi = metadata_xxxhdpi.getInt("size");
                    int size_mdpi = metadata_mdpi.getInt("size");

                    int release = themeConf.getInt("release");

                    String baseUrl_mdpi = metadata_mdpi.getString("baseUrl");
                    String baseUrl_xxxhdpi = metadata_xxxhdpi.getString("baseUrl");

                    // Relative paths are joined to the same density's baseUrl by plain
                    // concatenation, so no separator is inserted between them.
                    String thumbnail_mdpi = baseUrl_mdpi.concat(metadata_mdpi.getString("thumbnail"));
                    String thumbnail_xxxhdpi = baseUrl_xxxhdpi.concat(metadata_xxxhdpi.getString("thumbnail"));

                    String downloadUrl_mdpi = baseUrl_mdpi.concat(metadata_mdpi.getString("downloadUrl"));
                    String downloadUrl_xxxhdpi = baseUrl_xxxhdpi.concat(metadata_xxxhdpi.getString("downloadUrl"));

                    JSONArray jsonPicturesMdpi = metadata_mdpi.getJSONArray("previewPicturesList");
                    JSONArray jsonPicturesXxxhdpi = metadata_xxxhdpi.getJSONArray("previewPicturesList");

                    ArrayList<String> previewPicturesUrlMdpi = new ArrayList<>(jsonPicturesMdpi.length());
                    for (int j = 0; j < jsonPicturesMdpi.length(); j++) {
                        previewPicturesUrlMdpi.add(baseUrl_mdpi.concat(jsonPicturesMdpi.getString(j)));
                    }

                    ArrayList<String> previewPicturesUrlXxxhdpi = new ArrayList<>(jsonPicturesXxxhdpi.length());
                    for (int j = 0; j < jsonPicturesXxxhdpi.length(); j++) {
                        previewPicturesUrlXxxhdpi.add(baseUrl_xxxhdpi.concat(jsonPicturesXxxhdpi.getString(j)));
                    }

                    // Themes from config files are embedded, so they get the OTHER type
                    Theme theme = new Theme(id, name, release, Theme.ThemeType.OTHER.toString(), thumbnail_mdpi, thumbnail_xxxhdpi, downloadUrl_mdpi,
                            downloadUrl_xxxhdpi, previewPicturesUrlMdpi, previewPicturesUrlXxxhdpi, size_xxxhdpi, size_mdpi);

                    themeList.add(new EmbeddedTheme(theme, sphereId));
                }
            } catch (JSONException e) {
                // A JSONException ends parsing: themes built before the faulty entry are kept and
                // the rest of the file is skipped.
                e.getMessage();
            }
        }

        return themeList;
    }

}
