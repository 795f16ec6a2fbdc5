/*
 * Removes campaign files and folders depth-first.
 */
package com.dorbevex.android.internal.support;

import java.io.File;

/**
 * File helpers for the downloaded campaign folders.
 */
public final class FileUtils {

    private FileUtils() {
    }

    /**
     * Deletes the file, or the folder with everything below it. Returns true when nothing is left.
     */
    public static boolean deleteRecursively(File file) {
        // Children go first, because File.delete fails on a directory that is not empty.
        if (file.isDirectory()) {
            // listFiles gives null when the folder cannot be read; the folder itself then usually
            // stays, and the method returns false.
            File[] children = file.listFiles();
            if (children != null) {
                for (File child : children) {
                    deleteRecursively(child);
                }
            }
        }
        // This also returns true for a path that never existed, because delete fails but exists is
        // false.
        return file.delete() || !file.exists();
    }
}
