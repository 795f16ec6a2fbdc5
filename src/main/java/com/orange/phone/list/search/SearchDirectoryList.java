/*
 * Keeps the search directories keyed by id. They come from the provider's directory cursor, plus a
 * work-profile entry on Nougat and later and two internal entries when the matching features are
 * on. buildDirectoryList orders them for display, and clearDirectories closes every held cursor
 * before emptying the map.
 */
package com.orange.phone.list.search;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

import com.orange.labs.dialler.R;
import com.orange.phone.reversedirectory.ReverseDirectoryUtils;
import com.orange.phone.settings.multiservice.MultiServiceConfig;
import com.orange.phone.util.AppHelper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

class SearchDirectoryList {
    /**
     * Enterprise default directory id, used for the work-profile entry added on Nougat and later.
     */
    private static final long DIRECTORY_WORK_PROFILE_ID = ContactsContract.Directory.ENTERPRISE_DEFAULT;
    /**
     * Keyed by directory id, so an entry with an id already present replaces the earlier one.
     */
    private HashMap<Long, SearchDirectory> directories = new HashMap<>();

    @SuppressLint("NewApi")
    void loadDirectories(Context context, Cursor cursor) {
        if (cursor != null) {
            // Load all the results into our own list.
            cursor.moveToFirst();
            final int idColumn = cursor.getColumnIndex(ContactsContract.Directory._ID);
            // The label is read from a "directoryType" column.
            final int labelColumn = cursor.getColumnIndex("directoryType");
            final int displayName = cursor.getColumnIndex(ContactsContract.Directory.DISPLAY_NAME);

            while (!cursor.isAfterLast()) {
                long id = cursor.getLong(idColumn);
                String label = cursor.getString(labelColumn);
                String dispName = cursor.getString(displayName);

                final Uri uri;
                // Default directories use the plain phone filter URI; every other directory has
                // its id added as the directory parameter.
                if (isDefaultDirectory(id)) {
                    uri = ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI;
                } else {
                    uri =
                            ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI
                                    .buildUpon()
                                    .appendQueryParameter(
                                            ContactsContract.DIRECTORY_PARAM_KEY, String.valueOf(id))
                                    .build();
                }
                directories.put(id, new SearchDirectory(id, label, dispName, uri));
                cursor.moveToNext();
            }

            cursor.close();
        }

        // Work profile contacts are searched through their own directory
        if (AppHelper.isNougatOrLater()) {
            Uri uriWP = ContactsContract.CommonDataKinds.Phone.ENTERPRISE_CONTENT_FILTER_URI.buildUpon().appendQueryParameter(ContactsContract.DIRECTORY_PARAM_KEY, String.valueOf(DIRECTORY_WORK_PROFILE_ID)).build();
            // Queried through the enterprise filter URI, with the work-profile separator string as
            // its label and no subtitle.
            SearchDirectory wp = new SearchDirectory(DIRECTORY_WORK_PROFILE_ID, context.getString(R.string.searchContacts_work_profile_separator), null, uriWP);
            directories.put(DIRECTORY_WORK_PROFILE_ID, wp);
        }

        // for reverse directory
        if (ReverseDirectoryUtils.isReverseDirectoryEnabled()) {
            // Internal entry under a fixed id with no URI, so it is not a provider query; it
            // shares its label string with the premium entry.
            SearchDirectory internalDirectory =
                    new SearchDirectory(
                            1010101L,
                            context.getString(R.string.searchContacts_recents_separator),
                            null,
                            null);
            directories.put(internalDirectory.getId(), internalDirectory);
        }

        // for premium number service
        if (MultiServiceConfig.getInstance().premiumNumberService.isEnabled()) {
            // Second internal entry under its own fixed id, also without a URI.
            SearchDirectory premiumNumberDirectory =
                    new SearchDirectory(
                            1010111L,
                            context.getString(R.string.searchContacts_recents_separator),
                            null,
                            null);
            directories.put(premiumNumberDirectory.getId(), premiumNumberDirectory);
        }
    }

    /**
     * On Nougat and later both the default and the enterprise default ids count as default; before
     * that only the default id does.
     */
    boolean isDefaultDirectory(long id) {

        boolean isDefaultDirectory = false;
        if (AppHelper.isNougatOrLater()) {
            // for android N+ : directories with 0 and 1000000000 are default
            isDefaultDirectory = (id == ContactsContract.Directory.DEFAULT) || (id == DIRECTORY_WORK_PROFILE_ID);
        } else {
            // for android <N : only 0 is expected as a default directory
            isDefaultDirectory = (id == ContactsContract.Directory.DEFAULT);
        }
        return isDefaultDirectory;
    }

    // Builds the ordered list of directories.
    List buildDirectoryList() {
        List<SearchDirectory> list = new ArrayList<>();
        SearchDirectory defaultDirectory;

        if (null != (defaultDirectory = directories.get(0L))) {
            list.add(defaultDirectory);
        }

        if (AppHelper.isNougatOrLater() && null != (defaultDirectory = directories.get(ContactsContract.Directory.ENTERPRISE_DEFAULT))) {
            list.add(defaultDirectory);
        }

        for (SearchDirectory directory : directories.values()) {
            if (!isDefaultDirectory(directory.id)
                    && directory.getId()
                    != 1010111L
                    && directory.getId()
                    != 1010101L) {
                list.add(directory);
            }
        }

        // Internal directories come last in the directory list
        SearchDirectory internalDirectory = getDirectory(1010101L);
        if (null != internalDirectory) {
            list.add(internalDirectory);
        }

        SearchDirectory premiumNumberDirectory =
                getDirectory(1010111L);
        if (null != premiumNumberDirectory) {
            list.add(premiumNumberDirectory);
        }

        return list;
    }

    Long[] getDirectoryIds() {
        // Load directory IDs.
        Set<Long> idSet = directories.keySet();
        Long[] ids = new Long[idSet.size()];
        idSet.toArray(ids);
        return ids;
    }

    void clearDirectories() {

        // Cursors are closed first, so none stay open once the entries are dropped.
        for (SearchDirectory dir : directories.values()) {
            dir.closeCursor();
        }
        directories.clear();
    }

    SearchDirectory getDirectory(long id) {

        return directories.get(id);
    }
}
