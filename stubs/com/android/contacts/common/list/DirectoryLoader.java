/*
 * Stand-in for the platform contacts library's directory loader (outside code that no registry
 * serves): reads the ContactsContract.Directory table into a cursor of _id, directoryType and
 * displayName, or into a list of DirectoryEntry.
 */
package com.android.contacts.common.list;

import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.ContactsContract.Directory;
import android.text.TextUtils;

import androidx.loader.content.CursorLoader;

import java.util.ArrayList;
import java.util.List;

public class DirectoryLoader extends CursorLoader {
    public static final String DIRECTORY_TYPE = "directoryType";

    private static final String[] COLUMNS = {Directory._ID, DIRECTORY_TYPE, Directory.DISPLAY_NAME};

    private static final String[] PROJECTION = {Directory._ID, Directory.PACKAGE_NAME,
            Directory.TYPE_RESOURCE_ID, Directory.DISPLAY_NAME, Directory.ACCOUNT_TYPE};

    public DirectoryLoader(Context context) {
        super(context);
    }

    @Override
    public Cursor loadInBackground() {
        MatrixCursor result = new MatrixCursor(COLUMNS);
        for (DirectoryEntry entry : getDirectories(getContext())) {
            result.addRow(new Object[] {entry.getId(), entry.getDirectoryType(), entry.getDisplayName()});
        }
        return result;
    }

    /** Reads every directory the contacts provider knows; empty when the provider gives nothing. */
    public static List<DirectoryEntry> getDirectories(Context context) {
        List<DirectoryEntry> entries = new ArrayList<>();
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(Directory.CONTENT_URI, PROJECTION, null, null, Directory._ID);
            if (cursor == null) {
                return entries;
            }
            PackageManager pm = context.getPackageManager();
            while (cursor.moveToNext()) {
                long id = cursor.getLong(0);
                String packageName = cursor.getString(1);
                int typeResId = cursor.getInt(2);
                String accountType = cursor.getString(4);
                String type = null;
                if (!TextUtils.isEmpty(packageName) && typeResId != 0) {
                    try {
                        type = pm.getResourcesForApplication(packageName).getString(typeResId);
                    } catch (Exception e) {
                        // The directory's package or its label is gone: fall back on the account type.
                    }
                }
                entries.add(new DirectoryEntry(id, cursor.getString(3), type != null ? type : accountType, accountType));
            }
        } catch (SecurityException e) {
            // No contacts permission: no directory can be read.
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return entries;
    }
}
