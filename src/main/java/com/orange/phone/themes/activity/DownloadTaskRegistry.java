/*
 * Keeps a static list of ThemeDownloadTask objects, looked up and removed by theme id.
 * initialize() creates the list once, so it must run before addTask, findTask or removeTask, which
 * would otherwise dereference a null list.
 */
package com.orange.phone.themes.activity;

import java.util.ArrayList;

public class DownloadTaskRegistry {
    private static DownloadTaskRegistry instance;
    private static ArrayList tasks;

    private DownloadTaskRegistry() {
        tasks = new ArrayList();
    }

    public static void initialize() {
        if (instance == null) {
            instance = new DownloadTaskRegistry();
        }
    }

    public static void removeTask(int themeId) {
        int pos = -1;
        for (int i = 0; i < tasks.size(); i++) {
            if (((ThemeDownloadTask)tasks.get(i)).getThemeId() == themeId) {
                pos = i;
                break;
            }
        }
        if (pos != -1) {
            tasks.remove(pos);
        }
    }

    public static void addTask(ThemeDownloadTask task) {
        tasks.add(task);
    }

    /**
     * Returns the first task with a matching id, or null when none matches; addTask does not check
     * for duplicates, so later matches are unreachable here.
     */
    public static ThemeDownloadTask findTask(int themeId) {
        int keySet = -1;
        for (int i = 0; i < tasks.size(); i++) {
            if (((ThemeDownloadTask)tasks.get(i)).getThemeId() != themeId) {
                continue;
            }
            keySet = i;
            break;
        }
        if (keySet != -1) {
            return (ThemeDownloadTask)tasks.get(keySet);
        }
        return null;
    }
}
