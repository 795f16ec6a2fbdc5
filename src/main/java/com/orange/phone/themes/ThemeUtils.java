/*
 * Resolves drawables, colors and extra strings for a theme id. It prefers files unpacked under
 * files/themes/<id>/ or values from ThemePreferences, and falls back to the packaged resource when
 * the theme lacks them. A static per-theme cache remembers resolved colors, loaded name-to-value
 * maps and resource ids known to be missing, until clearTheme drops it. unzipFile and unzipStream
 * flatten .png and .xml archive entries into extension-less files, named the same way
 * toResourceName later looks them up. Folder deletion runs on background tasks that report back
 * through DeleteListener.
 */
package com.orange.phone.themes;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.util.SparseArray;

import com.orange.phone.themes.activity.ThemePreferences;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public final class ThemeUtils {
    /**
     * Holds one cache per theme id; a cache is created on first lookup and removed by clearTheme.
     */
    private static SparseArray<ThemeResourceCache> themeCache = new SparseArray<>();

    /**
     * Inserts an empty cache on a miss, so callers never get null.
     */
    private static ThemeResourceCache getOrCreateThemeData(int themeId) {
        ThemeResourceCache data = themeCache.get(themeId);
        if (data != null) {
            return data;
        }
        ThemeResourceCache data2 = new ThemeResourceCache();
        themeCache.put(themeId, data2);
        return data2;
    }

    /**
     * Decodes the file named after the resource in the theme folder. If there is no such file, the
     * packaged drawable is handed to DrawableThemer and returned. When that call returns false, or
     * on any other read error, the id is added to secondList so later calls skip the file lookup.
     */
    public static Drawable loadDrawable(Context context, int themeId, int resourceId, String name) {
        Drawable result;
        ThemeResourceCache data = getOrCreateThemeData(themeId);
        // Theme id 0, or an id already known to have no themed file, goes straight to the packaged
        // drawable.
        if (themeId == 0 || data.secondList.contains(Integer.valueOf(resourceId))) {
            return context.getDrawable(resourceId);
        }
        // A missing file makes the FileInputStream constructor throw FileNotFoundException, which
        // is caught before the broader IOException branch.
        try (FileInputStream fis = new FileInputStream(getThemeFile(context, themeId, name))) {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // Image bytes are treated as drawn at 640 dpi on high-density devices and at 160 dpi
            // otherwise, and Android scales them from that density.
            options.inDensity = com.orange.phone.util.ThemeUtils.isHighDensity(context) ? 640 : 160;
            result = Drawable.createFromResourceStream(context.getResources(), null, fis, name, options);
            return result;
        } catch (FileNotFoundException e) {
            String message = "Drawable " + name + " not there. themeId=" + themeId + " : use the default one";
            result = context.getDrawable(resourceId);
            // The packaged drawable fetched above is returned below whether or not DrawableThemer
            // succeeds.
            if (!DrawableThemer.themeDrawable(context, themeId, resourceId, result)) {
                data.secondList.add(Integer.valueOf(resourceId));
            }
        } catch (IOException e2) {
            data.secondList.add(Integer.valueOf(resourceId));
            String message = "Drawable " + name + " IOException. themeId=" + themeId + " : use the default one";
            return context.getDrawable(resourceId);
        }
        return result;
    }

    public static File getExtrasFile(Context context, int themeId) {
        String message = "Getting extra from : " + getThemeFolder(context, themeId) + toResourceName("extras_orange.xml");
        // toResourceName strips the .xml, so the file on disk is extras_orange with no extension,
        // matching what extractEntry writes.
        return new File(getThemeFolder(context, themeId) + toResourceName("extras_orange.xml"));
    }

    private static String getThemeFolder(Context context, int themeId) {
        return getThemesRoot(context) + themeId + '/';
    }

    public static File getZipFile(Context context, int themeId) {
        String message = "Creating folder " + getThemesRoot(context) + themeId + "/zipfile.zip";
        return new File(getThemesRoot(context) + themeId + "/zipfile.zip");
    }

    public static Drawable getDrawable(Context context, int themeId, int resourceId) {
        // getResourceName gives a full name such as pkg:drawable/ic_call, which toResourceName
        // cuts down to ic_call for the file lookup.
        return loadDrawable(context, themeId, resourceId, context.getResources().getResourceName(resourceId));
    }

    /**
     * Caches every answer in colorIds, so each resource id is resolved at most once per theme
     * until clearTheme. Theme id 0, or a name absent from the theme's color map, yields the
     * packaged color; an absent name is also recorded in firstList.
     */
    public static int getColor(Context context, int themeId, int resourceId, String name) {
        Context applicationContext = context.getApplicationContext();
        ThemeResourceCache data = getOrCreateThemeData(themeId);
        int ix = data.colorIds.indexOfKey(resourceId);
        int result;
        if (ix >= 0) {
            return data.colorIds.valueAt(ix);
        } else if (themeId == 0 || data.firstList.contains(Integer.valueOf(resourceId))) {
            result = applicationContext.getColor(resourceId);
        } else {
            int color = getThemeColor(themeId, name);
            // getThemeColor returns 0 for a name it does not have, so 0 selects the packaged
            // color.
            if (color != 0) {
                String message = "Color " + name + " exists in this theme, use it!";
            } else {
                String message = "Color " + name + " not there, we use the default one";
                data.firstList.add(Integer.valueOf(resourceId));
                color = applicationContext.getColor(resourceId);
            }
            result = color;
        }
        data.colorIds.put(resourceId, result);
        return result;
    }

    private static File getThemeFile(Context context, int themeId, String name) {
        return new File(getThemeFolder(context, themeId) + toResourceName(name));
    }

    public static File getColorsFile(Context context, int themeId) {
        String message = "Getting color from : " + getThemeFolder(context, themeId) + toResourceName("colors_orange.xml");
        return new File(getThemeFolder(context, themeId) + toResourceName("colors_orange.xml"));
    }

    /**
     * Loads the theme's color map from ThemePreferences once per cache lifetime and looks up the
     * short resource name. Values go through Color.parseColor, which throws
     * IllegalArgumentException on a string it cannot parse.
     */
    private static int getThemeColor(int themeId, String name) {
        ThemeResourceCache data = getOrCreateThemeData(themeId);
        if (data.drawableMap == null) {
            data.drawableMap = ThemePreferences.getInstance().getCurrentThemeColors(themeId);
        }
        if (data.drawableMap.containsKey(toResourceName(name))) {
            String message = "Returning color from theme : " + name;
            return Color.parseColor((String) data.drawableMap.get(toResourceName(name)));
        }
        return 0;
    }

    /**
     * Uses the same lazy loading against the extras map, returning the raw string, or null when
     * the theme has no entry.
     */
    public static String getThemeExtra(int themeId, String name) {
        ThemeResourceCache data = getOrCreateThemeData(themeId);
        if (data.colorMap == null) {
            data.colorMap = ThemePreferences.getInstance().getCurrentThemeExtras(themeId);
        }
        if (data.colorMap.containsKey(toResourceName(name))) {
            String message = "Returning extra from theme : " + name;
            return (String) data.colorMap.get(toResourceName(name));
        }
        return null;
    }

    public static String getThemesRoot(Context context) {
        return context.getFilesDir() + "/themes/";
    }

    /**
     * Keeps the last path segment and drops a .png or .xml suffix. For example,
     * res/drawable/ic_call.png becomes ic_call and pkg:color/accent becomes accent. Extraction and
     * lookup both name files through this, which is what makes them meet.
     */
    private static String toResourceName(String name) {
        int ix = name.lastIndexOf('/');
        if (ix != -1) {
            name = name.substring(ix + 1);
        }
        int ix2 = name.lastIndexOf(".png");
        if (ix2 != -1) {
            name = name.substring(0, ix2);
        }
        int ix3 = name.lastIndexOf(".xml");
        return ix3 != -1 ? name.substring(0, ix3) : name;
    }

    /**
     * Empties the maps and lists before removing the cache, so the next lookup starts fresh and
     * reloads from ThemePreferences.
     */
    public static void clearTheme(int themeId) {
        ThemeResourceCache data = getOrCreateThemeData(themeId);
        data.drawableMap = null;
        data.colorMap = null;
        data.colorIds.clear();
        data.firstList.clear();
        data.secondList.clear();
        themeCache.remove(themeId);
    }

    public static void deleteTheme(Context context, int themeId, DeleteListener listener) {
        new DeleteThemeTask(context, themeId, listener).execute(new Void[0]);
    }

    public static void deleteThemes(Context context, ArrayList<Integer> themeIds, DeleteListener listener) {
        new DeleteThemesTask(themeIds, context, listener).execute(new Void[0]);
    }

    /**
     * Deletes children depth-first, then the directory itself. A failed child deletion is not
     * reported on its own, but it leaves the directory non-empty, so the final delete and the
     * result fail. For a missing path or a plain file, listFiles is null and the result is just
     * dir.delete().
     */
    static boolean deleteRecursively(File dir) {
        File[] children = dir.listFiles();
        if (children != null) {
            for (File currentFile : children) {
                String message = "Delete file : " + currentFile;
                if (currentFile.isDirectory()) {
                    deleteRecursively(currentFile);
                }
                if (!currentFile.delete()) {
                    String failureMessage = "Failed to delete " + currentFile;
                }
            }
        }
        return dir.delete();
    }

    public static boolean themeExists(Context context, int themeId) {
        String message = "Checking if theme exists in folder : " + getThemesRoot(context) + themeId;
        // listFiles is non-null only for an existing, listable directory, so an empty theme folder
        // still counts as existing.
        return new File(getThemesRoot(context) + themeId).listFiles() != null;
    }

    /**
     * Extracts only .png and .xml file entries into destinationFolder, which must already exist,
     * and flattens their names. The archive is deleted only after the last entry is read. Any
     * IOException, including a missing destination, returns false and keeps the archive; other
     * errors are rethrown after closing the stream.
     */
    public static boolean unzipFile(File zipFile, String destinationFolder) {
        String message = "Unzip file : " + zipFile + " to " + destinationFolder;
        ZipInputStream zipInputStream = null;
        try {
            zipInputStream = new ZipInputStream(new BufferedInputStream(new FileInputStream(zipFile.getAbsolutePath())));
            while (true) {
                ZipEntry ze = zipInputStream.getNextEntry();
                if (ze != null) {
                    if (!ze.isDirectory()) {
                        String zipEntryName = ze.getName();
                        if (zipEntryName.endsWith(".png") || zipEntryName.endsWith(".xml")) {
                            extractEntry(zipInputStream, zipEntryName, destinationFolder);
                        } else {
                            String skipMessage = "Skipping non png and non xml zipEntry : " + zipEntryName;
                        }
                    }
                } else {
                    zipFile.delete();
                    if (zipInputStream != null) {
                        try {
                            zipInputStream.close();
                        } catch (IOException e1) {
                            e1.getMessage();
                        }
                    }
                    return true;
                }
            }
        } catch (IOException e2) {
            if (zipInputStream != null) {
                try {
                    zipInputStream.close();
                } catch (IOException e12) {
                    e12.getMessage();
                }
            }
            return false;
        } catch (Throwable e3) {
            if (zipInputStream != null) {
                try {
                    zipInputStream.close();
                } catch (IOException e13) {
                    e13.getMessage();
                }
            }
            throw e3;
        }
    }

    /**
     * Does the same extraction for an already open stream and deletes nothing. Closing the
     * ZipInputStream also closes the caller's stream, on success and on failure.
     */
    static boolean unzipStream(InputStream stream, String destinationFolder) {
        ZipInputStream zipInputStream = null;
        try {
            zipInputStream = new ZipInputStream(new BufferedInputStream(stream));
            while (true) {
                ZipEntry ze = zipInputStream.getNextEntry();
                if (ze != null) {
                    if (!ze.isDirectory()) {
                        String zipEntryName = ze.getName();
                        if (zipEntryName.endsWith(".png") || zipEntryName.endsWith(".xml")) {
                            extractEntry(zipInputStream, zipEntryName, destinationFolder);
                        } else {
                            String skipMessage = "Skipping non png and non xml zipEntry : " + zipEntryName;
                        }
                    }
                } else {
                    if (zipInputStream != null) {
                        try {
                            zipInputStream.close();
                        } catch (IOException e1) {
                            e1.getMessage();
                        }
                    }
                    return true;
                }
            }
        } catch (IOException e2) {
            if (zipInputStream != null) {
                try {
                    zipInputStream.close();
                } catch (IOException e12) {
                    e12.getMessage();
                }
            }
            return false;
        } catch (Throwable e3) {
            if (zipInputStream != null) {
                try {
                    zipInputStream.close();
                } catch (IOException e13) {
                    e13.getMessage();
                }
            }
            throw e3;
        }
    }

    /**
     * Copies the current entry in 1024-byte chunks to destinationFolder/<name>, where the name has
     * no directory part or extension, so entries with the same base name overwrite each other.
     */
    private static void extractEntry(ZipInputStream zipInputStream, String zipEntryName, String destinationFolder) throws IOException {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        String fileName = toResourceName(zipEntryName);
        try (FileOutputStream fos = new FileOutputStream(destinationFolder + '/' + fileName)) {
            while (true) {
                int len = zipInputStream.read(buffer);
                if (len == -1) {
                    break;
                }
                baos.write(buffer, 0, len);
                fos.write(baos.toByteArray());
                // Emptying the buffer after each write keeps any chunk from being written twice.
                baos.reset();
            }
        }
        zipInputStream.closeEntry();
        String message = "Unzipping : " + zipEntryName + " to : " + destinationFolder + '/' + fileName;
    }
}
