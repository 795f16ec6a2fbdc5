/*
 * Loader callbacks for the regular search fragment, running one loader for the directory list, one
 * per directory search, and one each for reverse-directory and premium-number lookups. A directory
 * search uses either the directory's own URI (SearchDirectoryLoader) or the contacts filter URI
 * (SearchContactsLoader). Each result cursor is stored on its SearchDirectory in directoryList,
 * then buildCombinedCursor merges every directory into one MatrixCursor with header rows, which is
 * swapped into the fragment. The DirectoryLoader result must arrive first, since it fills
 * directoryList and triggers the fragment's refresh that starts the searches. reloadPending is
 * shared between result handling and loader creation to switch failed directory searches to the
 * contacts filter URI.
 */
package com.orange.phone.list.search;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.Contacts;
import android.text.TextUtils;
import android.view.View;

import androidx.loader.app.LoaderManager;
import androidx.loader.content.Loader;

import com.android.contacts.common.list.DirectoryEntry;
import com.android.contacts.common.list.DirectoryLoader;
import com.orange.phone.calllog2.ExternalProfileLookup;
import com.orange.phone.contact.ContactId;
import com.orange.phone.contact.MccContactIdFactory;
import com.orange.phone.database.DatabaseHelper;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class SearchLoaderCallbacks implements LoaderManager.LoaderCallbacks {
    private ODRegularSearchFragment fragment;
    /**
     * Set in handleLoadResult after a failed directory search and never cleared here, so later
     * non-default directory loaders use the contacts filter URI.
     */
    private boolean reloadPending = false;
    SearchDirectoryList directoryList = new SearchDirectoryList();
    /**
     * When true, every directory search goes through the contacts filter URI and its results are
     * narrowed by findMatchingContact.
     */
    private boolean contactsOnly;

    SearchLoaderCallbacks(ODRegularSearchFragment fragment, boolean contactsOnly) {
        this.fragment = fragment;
        this.contactsOnly = contactsOnly;
    }

    /**
     * The no-result view appears only for a non-empty query with zero combined rows; header rows
     * count, so a selected directory's header hides it.
     */
    private void refreshView() {
        Cursor combinedCursor = buildCombinedCursor();
        if (combinedCursor != null && !combinedCursor.isClosed()) {
            if ((fragment.getQuery() != null && fragment.getQuery().length() > 0) && combinedCursor.getCount() == 0) {
                fragment.noResultView.setVisibility(View.VISIBLE);
            } else {
                fragment.noResultView.setVisibility(View.GONE);
            }
            fragment.swapCursor(combinedCursor);
        }
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        Cursor cursor = (Cursor) data;
        handleLoadResult(loader, cursor);
    }

    @SuppressLint("NewApi")
    @Override
    public Loader onCreateLoader(int id, Bundle args) {
        Loader loader = null;

        if (id == DIRECTORY_LOADER_ID) {
            loader = new DirectoryLoader(fragment.getContext());
        }

        String query = fragment.getQuery();
        final Context context = fragment.getContext();
        if (hasDirectoryFlag(id)) {
            // args must carry the directory id under DIRECTORY_ID_ARG_KEY for flagged ids.
            long directoryId = args.getLong(DIRECTORY_ID_ARG_KEY);
            final SearchDirectory directory = directoryList.getDirectory(directoryId);
            boolean isDefaultDirectory = directoryList.isDefaultDirectory(directoryId);
            // Marking a non-default directory selected makes buildCombinedCursor add its header
            // row with flag 1 until results arrive.
            if (!TextUtils.isEmpty(query) && !isDefaultDirectory) {
                directory.setSelected(true);
            }
            if (contactsOnly ||(!isDefaultDirectory && this.reloadPending)) {
                // The path segment is the query unless an Exchange directory lookup supplies a
                // replacement; the filter URI asks for at most 20 rows of this directory with
                // duplicates removed.
                String searchUri = null;
                if (DirectoryEntry.isExchangeDirectory(directory.getSubtitle())) {
                    ContactId contactId = MccContactIdFactory.getInstance(context).lookupContactId(query);
                    // A replacement is taken only when the query resolves to a ContactId that
                    // reports itself not valid.
                    if (contactId != null && !contactId.isValid()) {
                        String reverseNumber = ExternalProfileLookup.formatForSearch(contactId);
                        searchUri = reverseNumber;
                    }
                }

                // Query the contacts filter uri
                final Uri contentUri = Contacts.CONTENT_FILTER_URI.buildUpon()
                        .appendQueryParameter(ContactsContract.DIRECTORY_PARAM_KEY, String.valueOf(directoryId))
                        .appendQueryParameter(ContactsContract.LIMIT_PARAM_KEY, "20")
                        .appendQueryParameter(ContactsContract.REMOVE_DUPLICATE_ENTRIES, "true")
                        .appendPath(searchUri != null ? searchUri : query).build();
                loader = new SearchContactsLoader(context, contentUri, directoryId, contactsOnly);

            } else {
                // The query becomes the last path segment; handleLoadResult later reads it back as
                // segment 3 of 4.
                final Uri directoryUri = directory.getUri()
                        .buildUpon()
                        .appendPath(query)
                        .build();
                loader = new SearchDirectoryLoader(context, directoryUri, directoryId);
            }
        }

        if (id == REVERSE_DIRECTORY_LOADER_ID) {
            // Reverse and premium loaders take the raw query and are keyed later by fixed
            // directory ids.
            loader = new ReverseDirectoryLoader(context, query);
        }

        if (id == PREMIUM_NUMBER_LOADER_ID) {
            loader = new PremiumNumberLoader(context, query);
        }

        if (loader == null) {
            throw new IllegalArgumentException("Unknown Cursor Loader id: " + id);
        }

        return loader;
    }

    /**
     * Only when the query resolves to a valid ContactId: scans rows for a Phone.NUMBER equal to
     * the query text and returns a one-row MatrixCursor for it. Example: query "0612345678"
     * matches only a row holding exactly that string, not "06 12 34 56 78". A non-empty cursor
     * with no exact match yields null; an empty cursor or a non-valid id returns the input
     * unchanged.
     */
    private Cursor findMatchingContact(Cursor cursor, long directoryId) {
        Cursor contactCursor = cursor;
        String query = fragment.getQuery();
        final Context context = fragment.getContext();
        ContactId contactId = MccContactIdFactory.getInstance(context).lookupContactId(query);
        if (contactPossiblyLkup(contactCursor, contactId)) {
            if (contactCursor.moveToFirst()) {
                do {
                    String tel = contactCursor.getString(contactCursor.getColumnIndex(Phone.NUMBER));
                    if (query.equals(tel)) {
                        MatrixCursor matrixCursor = new MatrixCursor(fragment.PROJECTION);

                        ContentValues contentValues = copyRowValues(contactCursor, directoryId);

                        DatabaseHelper db = DatabaseHelper.getInstance(context);
                        db.fillRow(contentValues, matrixCursor);

                        return matrixCursor;
                    }
                } while (contactCursor.moveToNext());
                // no row matches the query exactly
                contactCursor = null;
            }
        }
        return contactCursor;
    }

    private static boolean contactPossiblyLkup(Cursor cursor, ContactId contactId) {
        return cursor != null
            && contactId != null
            && contactId.isValid();
    }

    /**
     * Clears the fragment's list and unselects the reset loader's directory, so no stale header
     * remains.
     */
    @Override
    public void onLoaderReset(Loader loader) {
        fragment.swapCursor((Cursor) null);
        if (loader instanceof SearchDirectoryLoader) {
            SearchDirectoryLoader searchDirectoryLoader = (SearchDirectoryLoader) loader;
            long directoryId = searchDirectoryLoader.getDirectoryId();
            final SearchDirectory directory = directoryList.getDirectory(directoryId);
            final String logMessage = "reset loader " + loader.getId();
            if (directory != null) {
                directory.setSelected(false);
            }
        } else if (loader instanceof SearchContactsLoader) {
            SearchContactsLoader searchLoader = (SearchContactsLoader) loader;
            long directoryId = searchLoader.getDirectoryId();
            final SearchDirectory directory = directoryList.getDirectory(directoryId);
            final String logMessage = "reset loader " + loader.getId();
            if (directory != null) {
                directory.setSelected(false);
            }
        }
    }

    public void handleLoadResult(Loader loader, Cursor cursor) {

        // A closed cursor is dropped; a null cursor, meaning a failed load, still goes through.
        if (cursor != null && cursor.isClosed()) {
            // ignore results whose cursor is already closed
            return;
        }

        final String logMessage = "finishing loader " + loader.getId()
            + " result: " + (cursor == null ? "Failed": Integer.toString(cursor.getCount()));

        if (loader instanceof DirectoryLoader) {
            // Filling the directory list first lets the fragment's refresh start searches for each
            // directory.
            directoryList.loadDirectories(fragment.getContext(), cursor);
            fragment.refreshList();
        } else if (loader instanceof SearchDirectoryLoader) {
            SearchDirectoryLoader searchDirectoryLoader = (SearchDirectoryLoader) loader;
            final long directoryId = searchDirectoryLoader.getDirectoryId();
            final SearchDirectory directory = directoryList.getDirectory(directoryId);
            if (directory != null) {
                directory.setSelected(false);
                directory.setCursor(cursor);
                final List<String> pathSegments = searchDirectoryLoader.getUri().getPathSegments();
                // Takes the query from the URI only when it has exactly 4 segments; otherwise an
                // empty query means no retry.
                final String query = pathSegments.size() == 4 ? pathSegments.get(3): "";
                final String logMessage2 = "filter: " + query;
                // A failed search for more than 2 characters retries with the same loader id and
                // directory; with reloadPending set, onCreateLoader now builds the contacts filter
                // loader. Example: "abc" retries, "ab" does not.
                if (cursor == null && query.length() > 2) {
                    reloadPending = true;
                    // retry the search through the contacts filter uri
                    Bundle args = new Bundle();
                    args.putLong(DIRECTORY_ID_ARG_KEY, directory.getId());
                    fragment.getLoaderManager().restartLoader(loader.getId() , args, this);
                }
            }

            refreshView();
        } else if (loader instanceof SearchContactsLoader) {
            SearchContactsLoader searchLoader = (SearchContactsLoader) loader;
            long directoryId = searchLoader.getDirectoryId();
            final SearchDirectory directory = directoryList.getDirectory(directoryId);
            if (directory != null) {
                directory.setSelected(false);
                // Narrows the result to the exact number match before storing it.
                cursor = findMatchingContact(cursor, directoryId);
                directory.setCursor(cursor);
            }

            refreshView();
        } else if (loader instanceof ReverseDirectoryLoader) {
            final SearchDirectory directory = directoryList.getDirectory(REVERSE_DIRECTORY_ID);
            if (directory != null) {
                directory.setCursor(cursor);
            }

            refreshView();
        } else if (loader instanceof PremiumNumberLoader) {
            final SearchDirectory premiumDirectory = directoryList.getDirectory(PREMIUM_NUMBER_DIRECTORY_ID);
            if (premiumDirectory != null) {
                premiumDirectory.setCursor(cursor);
            }

            refreshView();
        }
    }

    /**
     * Builds one cursor in directory order. Header rows hold -2 (directory) or -3
     * (reverse/premium) first, the directory name in the other COLUMNS slots, then the directory
     * id and 1 if selected or 0 otherwise. Contact rows are grouped by CONTACT_ID per directory;
     * reverse and premium rows are gathered by number and appended at the end.
     */
    private Cursor buildCombinedCursor() {
        MatrixCursor combinedCursor = new MatrixCursor(fragment.PROJECTION);

        final List<SearchDirectory> directories = directoryList.buildDirectoryList();

        final List<String> numberTracker = new ArrayList<>();
        final Map<String, ContentValues> reverseDirectoryEntries = new LinkedHashMap<>();

        // At most one header row is rendered for the reverse and premium directories.
        boolean allowEmergencyHeaderEntry = true;

        for (SearchDirectory directory : directories) {
            long directoryId = directory.getId();
            Cursor cursor = directory.getCursor();
            if (directory.isSelected()) {
                MatrixCursor.RowBuilder rowBuilder = combinedCursor.newRow();
                rowBuilder.add(Integer.valueOf(-2));
                for (int i = 1; i < DatabaseHelper.COLUMNS.length; i++) {
                    rowBuilder.add(directory.toString());
                }
                rowBuilder.add(Long.valueOf(directory.getId()));
                rowBuilder.add(Integer.valueOf(1));
            }
            // Query has no result anyway
            if (cursor == null || cursor.isClosed()) continue;
            // An unselected directory with rows gets a header here; a selected one already got its
            // flagged header above.
            if (!directory.isSelected() && cursor.getCount() > 0 && (allowEmergencyHeaderEntry || (directoryId != REVERSE_DIRECTORY_ID && directoryId != PREMIUM_NUMBER_DIRECTORY_ID))) {
                MatrixCursor.RowBuilder rowBuilder = combinedCursor.newRow();
                if (directoryId == REVERSE_DIRECTORY_ID || directoryId == PREMIUM_NUMBER_DIRECTORY_ID) {
                    rowBuilder.add(Integer.valueOf(-3));
                } else {
                    rowBuilder.add(Integer.valueOf(-2));
                }
                for (int i = 1; i < DatabaseHelper.COLUMNS.length; i++) {
                    rowBuilder.add(directory.toString());
                }
                rowBuilder.add(Long.valueOf(directory.getId()));
                rowBuilder.add(Integer.valueOf(0));
                if (directoryId == REVERSE_DIRECTORY_ID || directoryId == PREMIUM_NUMBER_DIRECTORY_ID) {
                    allowEmergencyHeaderEntry = false;
                }
            }
            ContentValues defaultEntry = new ContentValues();
            // On an empty cursor moveToFirst leaves it after the last row, so the loop is skipped.
            cursor.moveToFirst();
            ContentValues prec = defaultEntry;
            while (!cursor.isAfterLast()) {
                String number = cursor.getString(cursor.getColumnIndex(Phone.NUMBER));
                // Numbers already recorded while grouping contacts are skipped, so a contact's
                // number is not repeated as a reverse or premium entry.
                if (directoryId == REVERSE_DIRECTORY_ID || directoryId == PREMIUM_NUMBER_DIRECTORY_ID) {
                    //remove already existing entries
                    if (!numberTracker.contains(number)) {
                        ContentValues entry = copyRowValues(cursor, directory.getId());
                        if (entry != defaultEntry) {
                            // A reverse entry replaces any entry for the same number while premium
                            // only fills gaps, so reverse wins whichever directory comes first;
                            // LinkedHashMap keeps first-insertion order.
                            if (directoryId == REVERSE_DIRECTORY_ID) {
                                reverseDirectoryEntries.put(number, entry);
                            } else if (directoryId == PREMIUM_NUMBER_DIRECTORY_ID && !reverseDirectoryEntries.containsKey(number)) {
                                reverseDirectoryEntries.put(number, entry);
                            }
                            prec = defaultEntry;
                        }
                    }
                } else {
                    // Consecutive rows of one contact collapse into one, keeping the first unless
                    // a later row is super-primary. Example: rows A(id 5), B(id 5, super-primary),
                    // C(id 7) emit B when C arrives, then C after the loop.
                    Long contactId = prec.getAsLong(Phone.CONTACT_ID);
                    if (contactId == null) {
                        prec = copyRowValues(cursor, directory.getId());
                    } else {
                        if (contactId.equals(cursor.getLong(cursor.getColumnIndex(Phone.CONTACT_ID)))) {
                            ContentValues v = copyRowValues(cursor, directory.getId());
                            Integer p = v.getAsInteger(Phone.IS_SUPER_PRIMARY);
                            if (p != null && p.intValue() == 1) {
                                prec = v;
                            }
                        } else {
                            DatabaseHelper db = DatabaseHelper.getInstance(this.fragment.getContext());
                            db.fillRow(prec, combinedCursor);
                            prec = copyRowValues(cursor, directory.getId());
                        }
                        numberTracker.add(prec.getAsString(Phone.NUMBER));
                    }
                }
                cursor.moveToNext();
            }

            // Flushes the last contact group of this directory.
            if (prec != defaultEntry) {
                DatabaseHelper db = DatabaseHelper.getInstance(this.fragment.getContext());
                db.fillRow(prec, combinedCursor);
            }
        }
        // Reverse and premium entries are appended after the other directories
        for (ContentValues entryValue : reverseDirectoryEntries.values()) {
            DatabaseHelper db = DatabaseHelper.getInstance(this.fragment.getContext());
            db.fillRow(entryValue, combinedCursor);
        }

        return combinedCursor;
    }

    private static final String DIRECTORY_ID_ARG_KEY = "directory";
    /**
     * Bit that marks per-directory loader ids; 4096 (0x1000) and 4097 (0x1001) do not carry it.
     */
    private static final int DIRECTORY_FLAG = 0x100;

    private static final int DIRECTORY_LOADER_ID = 1;
    private static final int REVERSE_DIRECTORY_LOADER_ID = 4096;
    private static final int PREMIUM_NUMBER_LOADER_ID = 4097;

    /**
     * Fixed ids under which the reverse and premium results are stored in directoryList.
     */
    private static final long REVERSE_DIRECTORY_ID = 1010101L;
    private static final long PREMIUM_NUMBER_DIRECTORY_ID = 1010111L;

    /**
     * Copies columns by position, up to the smaller of PROJECTION.length and the cursor's column
     * count, as strings under the cursor's own names, then adds the directory id. Example: with 10
     * projection columns and an 8-column cursor, 8 values are copied.
     */
    private ContentValues copyRowValues(Cursor cursor, long directoryId) {
        ContentValues values = new ContentValues();

        for (int i = 0; i < fragment.PROJECTION.length; i++) {
            if (i < cursor.getColumnCount()) {
                values.put(cursor.getColumnName(i), cursor.getString(i));
            }
        }
        values.put(ContactsContract.DIRECTORY_PARAM_KEY, directoryId);

        return values;
    }

    /**
     * Example: 0x101 has the bit and is a directory search; 4096 does not.
     */
    private static boolean hasDirectoryFlag(int id) {
        return (id & DIRECTORY_FLAG) == DIRECTORY_FLAG;
    }
}
