/*
 * An in-memory SQLite contacts provider, registered under the contacts authority. Tests fill it
 * through addContact, addData, addGroup and addDirectory. The app reads it through query, which
 * maps each URI to a table or view and a WHERE clause built in Target. The caller's selection is
 * added to that clause, and projected columns the table lacks come back null. data_view and
 * phone_lookup join data rows to their contact, raw_contacts reuses the contact rows, and writes
 * through data_view go to the data table. Each query is counted in QUERIES and QUERYING for
 * TestApp.waitFor. Updates and deletes also notify the favourites URI.
 */
package com.orange.phone;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.pm.ProviderInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * The device's contacts provider, which Robolectric does not have: its tables in an in-memory
 * database, answering the URIs the app queries (contacts, lookup and filter URIs,
 * entities, data kinds, phone lookup, groups, directories), with the address-book index
 * when asked. A contact has one raw contact with the same id. Columns a projection names that a table lacks come back null.
 */
public class TestContacts extends ContentProvider {

    /**
     * These are the data columns under the d alias, shared by both joining views.
     */
    private static final String DATA_COLUMNS = "d.mimetype, d.is_primary, d.is_super_primary, d.data1, d.data2,"
            + " d.data3, d.data4, d.data5, d.data6, d.data7, d.data8, d.data9, d.data10, d.data11, d.data12,"
            + " d.data13, d.data14, d.data15";
    /**
     * data_set has no column in contacts, so it is selected as NULL to keep that name available to
     * projections.
     */
    private static final String CONTACT_COLUMNS = "c.display_name, c.display_name_alt, c.sort_key, c.sort_key_alt,"
            + " c.lookup, c.photo_id, c.photo_uri, c.photo_thumb_uri, c.starred, c.pinned, c.has_phone_number,"
            + " c.times_contacted, c.last_time_contacted, c.in_visible_group, c.send_to_voicemail,"
            + " c.custom_ringtone, c.account_type, c.account_name, c.directory, NULL AS data_set";

    /** The queries begun, on any thread: TestApp.waitFor waits for the app's background loads by them. */
    static final AtomicInteger QUERIES = new AtomicInteger();
    /** The queries being answered. */
    static final AtomicInteger QUERYING = new AtomicInteger();

    /**
     * The database is created in onCreate and belongs to this provider instance; its rows are lost
     * with it.
     */
    private SQLiteDatabase db;

    /** Registers the provider for the contacts authority. */
    public static TestContacts install() {
        // Only the authority is filled in; the provider is found by that alone.
        ProviderInfo info = new ProviderInfo();
        info.authority = ContactsContract.AUTHORITY;
        // create(info) runs onCreate, so the tables exist before the returned provider is used by
        // tests to add rows.
        return Robolectric.buildContentProvider(TestContacts.class).create(info).get();
    }

    @Override
    public boolean onCreate() {
        // A null path opens an in-memory database.
        db = SQLiteDatabase.create(null);
        // The contacts table also carries raw-contact fields (account, deleted), because the
        // raw_contacts view reads them from here.
        db.execSQL("CREATE TABLE contacts (_id INTEGER PRIMARY KEY AUTOINCREMENT, directory INTEGER DEFAULT 0,"
                + " lookup TEXT, display_name TEXT, display_name_alt TEXT, sort_key TEXT, sort_key_alt TEXT,"
                + " photo_id INTEGER DEFAULT 0, photo_uri TEXT, photo_thumb_uri TEXT, starred INTEGER DEFAULT 0,"
                + " pinned INTEGER DEFAULT 0, has_phone_number INTEGER DEFAULT 0, times_contacted INTEGER DEFAULT 0,"
                + " last_time_contacted INTEGER DEFAULT 0, in_visible_group INTEGER DEFAULT 1,"
                + " send_to_voicemail INTEGER DEFAULT 0, custom_ringtone TEXT, account_type TEXT, account_name TEXT,"
                + " deleted INTEGER DEFAULT 0)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY AUTOINCREMENT, contact_id INTEGER, mimetype TEXT,"
                + " is_primary INTEGER DEFAULT 0, is_super_primary INTEGER DEFAULT 0, data1 TEXT, data2 TEXT,"
                + " data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data7 TEXT, data8 TEXT, data9 TEXT, data10 TEXT,"
                + " data11 TEXT, data12 TEXT, data13 TEXT, data14 TEXT, data15 TEXT)");
        // raw_contact_id repeats contact_id, following the one-raw-contact-per-contact rule.
        db.execSQL("CREATE VIEW data_view AS SELECT d._id AS _id, d._id AS data_id, d.contact_id AS contact_id,"
                + " d.contact_id AS raw_contact_id, " + DATA_COLUMNS + ", " + CONTACT_COLUMNS
                + " FROM data d JOIN contacts c ON d.contact_id = c._id");
        // Only phone rows appear; normalized_number is data4, which addContact fills with the
        // E.164 form.
        db.execSQL("CREATE VIEW phone_lookup AS SELECT c._id AS _id, c._id AS contact_id, d._id AS data_id,"
                + " d.data1 AS number, d.data2 AS type, d.data3 AS label, d.data4 AS normalized_number, "
                + CONTACT_COLUMNS + " FROM data d JOIN contacts c ON d.contact_id = c._id"
                + " WHERE d.mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'");
        db.execSQL("CREATE VIEW raw_contacts AS SELECT _id, _id AS contact_id, account_type, account_name,"
                + " display_name, starred, deleted FROM contacts");
        db.execSQL("CREATE TABLE groups (_id INTEGER PRIMARY KEY AUTOINCREMENT, title TEXT, account_name TEXT,"
                + " account_type TEXT, data_set TEXT, summ_count INTEGER DEFAULT 0, group_is_read_only INTEGER DEFAULT 0,"
                + " system_id TEXT, deleted INTEGER DEFAULT 0, auto_add INTEGER DEFAULT 0, favorites INTEGER DEFAULT 0,"
                + " group_visible INTEGER DEFAULT 1)");
        // The _id here is not autoincremented, so the caller chooses every directory id.
        db.execSQL("CREATE TABLE directories (_id INTEGER PRIMARY KEY, packageName TEXT, typeResourceId INTEGER"
                + " DEFAULT 0, displayName TEXT, accountType TEXT, accountName TEXT)");
        // Rows 0 and 1 exist from the start, so addDirectory needs other ids.
        db.execSQL("INSERT INTO directories (_id) VALUES (0), (1)");
        return true;
    }

    /** Adds a contact of the device's own address book with these phone numbers; returns its id. */
    public long addContact(String name, String... numbers) {
        return addContact(0, name, numbers);
    }

    /** Adds a contact to the given directory (0 is the device's own). */
    public long addContact(long directory, String name, String... numbers) {
        ContentValues values = new ContentValues();
        values.put("directory", directory);
        values.put("display_name", name);
        values.put("display_name_alt", name);
        values.put("sort_key", name);
        values.put("sort_key_alt", name);
        // has_phone_number is 1 when at least one number is given, and 0 otherwise.
        values.put("has_phone_number", numbers.length > 0 ? 1 : 0);
        long id = db.insert("contacts", null, values);
        values = new ContentValues();
        // The lookup key is set after the insert because it contains the generated id: contact 3
        // gets "lookup3", which lookupUri rebuilds.
        values.put("lookup", "lookup" + id);
        db.update("contacts", values, "_id = " + id, null);
        for (String number : numbers) {
            // Each number becomes a mobile phone row. data1 holds the number as given, data2 the
            // type, data3 no label, and data4 the E.164 form for France, or null when the number
            // cannot be formatted.
            addData(id, Phone.CONTENT_ITEM_TYPE, number, String.valueOf(Phone.TYPE_MOBILE), null,
                    PhoneNumberUtils.formatNumberToE164(number, "FR"));
        }
        return id;
    }

    /** Adds a data row (data1, data2, ... in order) to a contact; returns the row's id. */
    public long addData(long contactId, String mimeType, String... data) {
        ContentValues values = new ContentValues();
        values.put("contact_id", contactId);
        values.put("mimetype", mimeType);
        // The value at index i goes to column data(i+1), so at most 15 values match the table's
        // columns.
        for (int i = 0; i < data.length; i++) {
            values.put("data" + (i + 1), data[i]);
        }
        return db.insert("data", null, values);
    }

    /** Adds a group of an account with these members; returns its id. */
    public long addGroup(String title, long... members) {
        ContentValues values = new ContentValues();
        values.put("title", title);
        values.put("account_name", "user@example.com");
        values.put("account_type", "com.google");
        // summ_count records the number of members given, duplicates included.
        values.put("summ_count", members.length);
        long id = db.insert("groups", null, values);
        for (long member : members) {
            // A membership is a data row whose data1 is the group's id as a string.
            addData(member, ContactsContract.CommonDataKinds.GroupMembership.CONTENT_ITEM_TYPE, String.valueOf(id));
        }
        return id;
    }

    /** The contact's lookup URI, as the contacts list hands it on. */
    public Uri lookupUri(long contactId) {
        // The key is rebuilt with the same "lookup" + id rule that addContact stores.
        return ContactsContract.Contacts.getLookupUri(contactId, "lookup" + contactId);
    }

    /** Adds a directory (such as an Exchange account's) the provider searches. */
    public void addDirectory(long id, String accountType, String displayName) {
        ContentValues values = new ContentValues();
        values.put("_id", id);
        values.put("accountType", accountType);
        values.put("displayName", displayName);
        db.insert("directories", null, values);
    }

    /** One row of a table, read as a string. */
    public String read(String table, String column, String where) {
        // The where string is raw SQL with no arguments; only the first matching row is read, and
        // no match gives null.
        try (Cursor cursor = db.query(table, new String[] {column}, where, null, null, null, null)) {
            return cursor.moveToFirst() ? cursor.getString(0) : null;
        }
    }

    /** The table, the condition and its arguments that a URI names. */
    private static final class Target {
        String table;
        /**
         * Starting from "1" lets every condition be appended with " AND ", so a target with no
         * conditions matches all rows.
         */
        final StringBuilder where = new StringBuilder("1");
        final List<String> args = new ArrayList<>();

        /**
         * The values must match this condition's ? marks in order, because the args list is shared
         * with every condition added before it.
         */
        Target and(String condition, String... values) {
            where.append(" AND ").append(condition);
            for (String value : values) {
                args.add(value);
            }
            return this;
        }
    }

    private Target target(Uri uri) {
        List<String> path = uri.getPathSegments();
        Target target = new Target();
        // The first segment picks the table family; the last one holds a trailing qualifier such
        // as entities, data or strequent.
        String first = path.isEmpty() ? "" : path.get(0);
        String last = path.isEmpty() ? "" : path.get(path.size() - 1);
        // When this parameter is absent, the contacts and data-kind branches restrict rows to
        // directory 0.
        String directory = uri.getQueryParameter(ContactsContract.DIRECTORY_PARAM_KEY);
        switch (first) {
            case "contacts":
                // The starred and frequent contacts' phone rows when only phones are asked for.
                boolean phones = "strequent".equals(last)
                        && uri.getBooleanQueryParameter(ContactsContract.STREQUENT_PHONE_ONLY, false);
                // Entity, data and phone-only strequent URIs read data_view, one row per data
                // item, where the contact is keyed by contact_id instead of _id.
                boolean entities = "entities".equals(last) || "data".equals(last) || phones;
                if (phones) {
                    target.and("mimetype = ?", Phone.CONTENT_ITEM_TYPE);
                }
                target.table = entities ? "data_view" : "contacts";
                String id = entities ? "contact_id" : "_id";
                // contacts/5 and contacts/5/entities select contact 5 through the id in the second
                // segment.
                if (path.size() > 1 && TextUtils.isDigitsOnly(path.get(1))) {
                    target.and(id + " = ?", path.get(1));
                } else if (path.size() > 2 && "lookup".equals(path.get(1))) {
                    // A merged contact's key joins those of its parts, which still find it.
                    target.and("'.' || lookup || '.' LIKE ?", "%." + path.get(2) + ".%");
                } else if (path.size() > 1 && "filter".equals(path.get(1))) {
                    // Number matches compare the contact's _id with phone_lookup's _id, which is
                    // the contact id. A filter URI without a query passes an empty one, whose LIKE
                    // '%' matches every non-null name.
                    filter(target, "_id", "_id", path.size() > 2 ? path.get(2) : "");
                } else if (path.size() > 1 && "strequent".equals(path.get(1))) {
                    // Strequent keeps contacts that are starred or have been contacted at least
                    // once.
                    target.and("(starred = 1 OR times_contacted > 0)");
                }
                // Every contacts URI is limited to one directory.
                target.and("directory = ?", directory == null ? "0" : directory);
                break;
            case "data":
                target.table = "data_view";
                // data/7 selects data row 7, with no directory condition.
                if (path.size() > 1 && TextUtils.isDigitsOnly(path.get(1))) {
                    target.and("_id = ?", path.get(1));
                } else if (path.size() > 1) {
                    String kind = path.get(1);
                    // Any kind other than phones or emails is read as postal addresses.
                    target.and("mimetype = ?", "phones".equals(kind) ? Phone.CONTENT_ITEM_TYPE
                            : "emails".equals(kind) ? ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE
                            : ContactsContract.CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE);
                    // A kind's filter query is the fourth segment; here _id is the data id,
                    // matched against phone_lookup's data_id.
                    if (path.size() > 3) {
                        filter(target, "_id", "data_id", path.get(3));
                    }
                    target.and("directory = ?", directory == null ? "0" : directory);
                }
                break;
            case "phone_lookup":
            case "phone_lookup_enterprise":
                target.table = "phone_lookup";
                // A number matches only through PhoneNumberUtils.compare, with no prefix match; an
                // empty key set gives IN (), which SQLite accepts and which matches nothing.
                target.and("data_id IN " + matching("data_id", path.size() > 1 ? path.get(1) : "", false));
                break;
            case "groups":
            case "groups_summary":
                target.table = "groups";
                break;
            case "directories":
                target.table = "directories";
                break;
            default:
                // Any other first segment, such as raw_contacts, is used directly as the table
                // name.
                target.table = first;
                break;
        }
        return target;
    }

    /**
     * A filter URI's rows, as the platform gives them: a word of the name starts with the query,
     * or a number matches it or starts with its digits.
     */
    private void filter(Target target, String column, String key, String query) {
        // The number clause is added only when the query looks like a number: an optional +, then
        // digits, spaces, parentheses, dots, slashes or dashes. "06 11" qualifies; "Ann" does not.
        String numbers = query.matches("\\+?[\\d ()./-]+") ? " OR " + column + " IN " + matching(key, query, true) : "";
        // The two patterns match a name that starts with the query or a word after a space that
        // does: "Bo" matches "Bob" and "Ann Bob".
        target.and("(display_name LIKE ? OR display_name LIKE ?" + numbers + ")", query + "%", "% " + query + "%");
    }

    /**
     * The list of the keys (a phone_lookup column) of the phones whose number matches the given
     * one (or, with prefix, starts with its digits).
     */
    private String matching(String key, String number, boolean prefix) {
        Set<String> keys = new HashSet<>();
        // normalizeNumber strips the separators, so "06 11" gives "0611" for the prefix test.
        String digits = PhoneNumberUtils.normalizeNumber(number);
        // Every phone row is scanned in Java, because the comparison uses PhoneNumberUtils, which
        // SQL cannot call.
        try (Cursor cursor = db.query("phone_lookup", new String[] {key, "number"}, null, null, null, null, null)) {
            while (cursor.moveToNext()) {
                // A row matches when compare accepts both numbers or, with prefix, when its
                // normalised digits start with the query's: "061" keeps "0611111111" but not
                // "0622222222".
                if (PhoneNumberUtils.compare(cursor.getString(1), number)
                        || prefix && PhoneNumberUtils.normalizeNumber(cursor.getString(1)).startsWith(digits)) {
                    keys.add(cursor.getString(0));
                }
            }
        }
        // The keys are joined without quotes, which suits the numeric ids used as keys; the set
        // has already dropped duplicates.
        return "(" + TextUtils.join(",", keys) + ")";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        // Both counters rise before the work, and QUERYING falls in finally, so it drops even when
        // the query throws.
        QUERIES.incrementAndGet();
        QUERYING.incrementAndGet();
        try {
            return select(uri, projection, selection, selectionArgs, sortOrder);
        } finally {
            QUERYING.decrementAndGet();
        }
    }

    private Cursor select(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Target target = target(uri);
        Set<String> columns = new HashSet<>();
        try (Cursor cursor = db.rawQuery("PRAGMA table_info(" + target.table + ")", null)) {
            while (cursor.moveToNext()) {
                columns.add(cursor.getString(1));
            }
        }
        String[] select = projection;
        if (projection != null) {
            select = new String[projection.length];
            for (int i = 0; i < projection.length; i++) {
                // A plain identifier the table lacks becomes "NULL AS name", which keeps its
                // cursor column. Anything else, such as an expression or "x AS y", passes as
                // written. On contacts, {"display_name", "photo_file_id"} becomes {"display_name",
                // "NULL AS photo_file_id"}.
                select[i] = columns.contains(projection[i]) || !projection[i].matches("\\w+")
                        ? projection[i] : "NULL AS " + projection[i];
            }
        }
        if (!TextUtils.isEmpty(selection)) {
            // The caller's selection is parenthesised, so its ORs stay inside it; its arguments
            // follow those of the URI's conditions, matching the order of the ? marks.
            target.and("(" + selection + ")", selectionArgs == null ? new String[0] : selectionArgs);
        }
        String[] args = target.args.toArray(new String[0]);
        // The limit query parameter becomes SQL LIMIT; when it is absent, there is no limit.
        Cursor cursor = db.query(target.table, select, target.where.toString(), args, null, null, sortOrder,
                uri.getQueryParameter("limit"));
        // Observers of this URI are told to query again when notifyChange reports a change to it.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        if ("true".equals(uri.getQueryParameter(ContactsContract.Contacts.EXTRA_ADDRESS_BOOK_INDEX))) {
            // The index uses the same conditions and arguments as the cursor, so it counts the
            // same rows, with no limit applied.
            cursor.setExtras(addressBookIndex(target, args, sortOrder));
        }
        return cursor;
    }

    /** The letters that the rows' sort keys start with, and the count of rows under each. */
    private Bundle addressBookIndex(Target target, String[] args, String sortOrder) {
        List<String> titles = new ArrayList<>();
        List<Integer> counts = new ArrayList<>();
        // The letters follow the sort order's key, the family name first with the alternative one.
        String key = sortOrder != null && sortOrder.startsWith("sort_key_alt") ? "sort_key_alt" : "sort_key";
        try (Cursor keys = db.query(target.table, new String[] {key}, target.where.toString(), args, null, null,
                sortOrder)) {
            while (keys.moveToNext()) {
                // An empty or null sort key counts under "#"; otherwise its first character,
                // uppercased, is the title.
                String title = TextUtils.isEmpty(keys.getString(0)) ? "#" : keys.getString(0).substring(0, 1).toUpperCase();
                // Only neighbouring equal titles merge, so the counts are right only when the rows
                // come sorted by that key: "Ann", "Anna", "Bob" give titles A and B with counts 2
                // and 1.
                if (!titles.isEmpty() && titles.get(titles.size() - 1).equals(title)) {
                    counts.set(counts.size() - 1, counts.get(counts.size() - 1) + 1);
                } else {
                    titles.add(title);
                    counts.add(1);
                }
            }
        }
        Bundle extras = new Bundle();
        extras.putStringArray(ContactsContract.Contacts.EXTRA_ADDRESS_BOOK_INDEX_TITLES, titles.toArray(new String[0]));
        // The Bundle takes an int[], so the list is unboxed into one.
        int[] countArray = new int[counts.size()];
        for (int i = 0; i < countArray.length; i++) {
            countArray[i] = counts.get(i);
        }
        extras.putIntArray(ContactsContract.Contacts.EXTRA_ADDRESS_BOOK_INDEX_COUNTS, countArray);
        return extras;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        Target target = writable(uri, selection, selectionArgs);
        // A data_view URI updates data rows; a contacts URI updates contacts rows.
        int count = db.update(target.table, values, target.where.toString(), target.args.toArray(new String[0]));
        notifyChange(uri);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        Target target = writable(uri, selection, selectionArgs);
        // Data rows of the doomed contacts are deleted first, because the subquery needs the
        // contacts still present to find them.
        if ("contacts".equals(target.table)) {
            db.delete("data", "contact_id IN (SELECT _id FROM contacts WHERE " + target.where + ")",
                    target.args.toArray(new String[0]));
        }
        int count = db.delete(target.table, target.where.toString(), target.args.toArray(new String[0]));
        notifyChange(uri);
        return count;
    }

    /**
     * The platform's provider tells every observer of the authority; Robolectric tells only those
     * of the URI and its parents, so the favourites' (starred and frequent) are told too.
     */
    private void notifyChange(Uri uri) {
        getContext().getContentResolver().notifyChange(uri, null);
        // Notifying the strequent URI as well reaches observers of the favourites, whatever URI
        // was written.
        getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_STREQUENT_URI, null);
    }

    /** Writes go to the tables under the views. */
    private Target writable(Uri uri, String selection, String[] selectionArgs) {
        Target target = target(uri);
        // Only data_view is mapped to its table; every other target keeps its name.
        target.table = "data_view".equals(target.table) ? "data" : target.table;
        if (!TextUtils.isEmpty(selection)) {
            target.and("(" + selection + ")", selectionArgs == null ? new String[0] : selectionArgs);
        }
        return target;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        Target target = writable(uri, null, null);
        // The new row's id is appended to the URI given, as the returned location.
        return Uri.withAppendedPath(uri, String.valueOf(db.insert(target.table, null, values)));
    }

    @Override
    public String getType(Uri uri) {
        // No MIME type is reported for any URI.
        return null;
    }
}
