/*
 * Builds one MatrixCursor of dialpad suggestions in the background, from three sources in a fixed
 * order: matching emergency numbers, then matching operator codes, then contact phone numbers
 * matched by a DialpadMatcher. setQuery must be called before the load, because an empty query
 * yields an empty cursor. Rows from the first two sources get negative row ids made up here.
 * Contact rows keep the provider's ids and appear once per contact and normalized number.
 */
package com.orange.phone.dialpad;

import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.telephony.PhoneNumberUtils;
import android.text.TextUtils;

import androidx.loader.content.CursorLoader;

import com.orange.labs.dialler.R;
import com.orange.phone.dialpad.operatorcodes.OperatorCode;
import com.orange.phone.dialpad.operatorcodes.OperatorCodeCache;
import com.orange.phone.emergency.EmergencyNumber;
import com.orange.phone.emergency.EmergencyNumbers;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Loads what the digits typed on the dialpad match: the emergency numbers of the country (contact
 * id -4), the operator's service codes (contact id -5), whose icon resource travels in the photo
 * id column, then the phone numbers of the contacts whose name spells the digits on the keypad or
 * whose number holds them.
 */
public class DialpadContactLoader extends CursorLoader {

    /**
     * Columns of the rows: those of a phone row, then a callable flag ("0" for a number that can
     * only be shown, empty for one that can be called).
     */
    static final String[] COLUMNS = {
            Phone._ID, Phone.TYPE, Phone.LABEL, Phone.NUMBER,
            Phone.CONTACT_ID, Phone.LOOKUP_KEY, Phone.PHOTO_ID,
            Phone.DISPLAY_NAME, Phone.PHOTO_THUMBNAIL_URI, "callable"};

    /**
     * Same columns as COLUMNS without the callable flag. addContacts reads the phone cursor by
     * position (1 type, 3 number, 4 contact id, 7 name and so on), so this order must not change.
     */
    private static final String[] PHONE_PROJECTION = {
            Phone._ID, Phone.TYPE, Phone.LABEL, Phone.NUMBER,
            Phone.CONTACT_ID, Phone.LOOKUP_KEY, Phone.PHOTO_ID,
            Phone.DISPLAY_NAME, Phone.PHOTO_THUMBNAIL_URI};

    /**
     * Never null, because setQuery turns null into "" and loadInBackground answers "" with no
     * rows.
     */
    private String query = "";

    public DialpadContactLoader(Context context) {
        super(context);
    }

    public void setQuery(String query) {
        this.query = query == null ? "" : query;
    }

    @Override
    public Cursor loadInBackground() {
        Context context = getContext();
        MatrixCursor result = new MatrixCursor(COLUMNS);
        if (TextUtils.isEmpty(query)) {
            return result;
        }
        // Added rows get the ids -1, -2, -3 and so on in order, so no two of them share an id.
        long rowId = -1;
        for (EmergencyNumber number : (List<EmergencyNumber>) EmergencyNumbers.getNumbersMatching(context, query)) {
            // Type is 0 and the label is null. The icon resource id is stored as a long in the
            // photo id column, and a number that cannot be called gets "0" in the callable column.
            result.addRow(new Object[]{rowId--, 0, null, number.number, -4L, null, (long) number.imageResId,
                    number.name, null, number.callable ? null : "0"});
        }
        for (OperatorCode code : OperatorCodeCache.findCodes(context, R.raw.operator_codes, query)) {
            result.addRow(new Object[]{rowId--, 0, null, code.getNumber(), -5L, null, (long) code.getAssetResId(),
                    context.getString(code.getWordingResId()), null, null});
        }
        addContacts(context, result);
        return result;
    }

    /**
     * Each number of a contact comes once, whatever raw contacts repeat it.
     */
    private void addContacts(Context context, MatrixCursor result) {
        DialpadMatcher matcher = new DialpadMatcher(query, DialpadUtils.createCharMap());
        Set<String> seen = new HashSet<>();
        try (Cursor phones = context.getContentResolver().query(Phone.CONTENT_URI, PHONE_PROJECTION,
                null, null, Phone.DISPLAY_NAME + " COLLATE LOCALIZED ASC")) {
            if (phones == null) {
                return;
            }
            while (phones.moveToNext()) {
                String number = phones.getString(3);
                String name = phones.getString(7);
                // A row is kept when the name spells the query or the number holds its digits; the
                // same matcher runs both checks.
                if (!matcher.matches(name) && matcher.getMatch(number) == null) {
                    continue;
                }
                // The key joins the contact id and the number stripped of separators. For contact
                // 7, "06 12 34" and "061234" both give "7/061234", so the second row is skipped.
                if (!seen.add(phones.getLong(4) + "/" + PhoneNumberUtils.normalizeNumber(number))) {
                    continue;
                }
                // Turns the type into a display label, and uses the row's own label text when the
                // type is custom.
                CharSequence label = Phone.getTypeLabel(context.getResources(), phones.getInt(1), phones.getString(2));
                result.addRow(new Object[]{phones.getLong(0), phones.getInt(1), label, number,
                        phones.getLong(4), phones.getString(5), phones.getLong(6), name, phones.getString(8), null});
            }
        } catch (SecurityException e) {
            // Without the contacts permission only the emergency and operator rows are given.
        }
    }
}
