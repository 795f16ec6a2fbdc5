/*
 * One entry of the lists: contact fields, optional reverse-directory and premium-number info, and
 * a CallReminder when built from a suggestion. The shared PLACEHOLDER instance marks an empty slot
 * through isPlaceholder.
 */
package com.orange.phone.list;

import android.content.Context;
import android.net.Uri;
import android.provider.ContactsContract;
import android.text.TextUtils;

import com.orange.labs.dialler.R;
import com.orange.phone.premiumnumber.PremiumNumberInfo;
import com.orange.phone.reversedirectory.ReverseDirectoryInfo;
import com.orange.phone.suggestedcalls.CallReminder;

public class ContactEntry {
    public long contactId;
    public long sourceId;
    public String name;
    public String phoneNumber;
    public String label;
    /**
     * Starts unpinned, as the contacts provider defines it, until a caller sets a position.
     */
    public int pinned = ContactsContract.PinnedPositions.UNPINNED;
    public boolean isHidden = false;
    public Uri lookupUri;
    public String lookupKey;
    public boolean isStarred = false;
    public Uri photoUri;

    public boolean isPlaceholder = false;

    public ReverseDirectoryInfo reverseInfo = null;
    public PremiumNumberInfo premiumInfo = null;
    
    public CallReminder suggestion;

    public ContactEntry() {}

    /**
     * Single shared instance, so changing its fields affects every place that uses it.
     */
    public static final ContactEntry PLACEHOLDER = createPlaceholder();

    private static ContactEntry createPlaceholder() {
        ContactEntry result = new ContactEntry();
        result.isPlaceholder = true;
        return result;
    }

    /**
     * True only for a non-null, non-empty lookup key.
     */
    public boolean hasLookupKey() {
        return !TextUtils.isEmpty(lookupKey);
    }

    @Override
    public String toString() {
        return "ContactEntry{" +
                "name='" + name + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", lookupKey='" + lookupKey + '\'' +
                ", pinned=" + pinned +
                '}';
    }

    /**
     * Builds an entry from a call reminder, taking its row id, number and lookup key and deriving
     * the label.
     */
    public ContactEntry(Context context, CallReminder suggestion) {
        this.suggestion = suggestion;
        this.sourceId = suggestion.rowId;
        this.phoneNumber = suggestion.number;
        long now = System.currentTimeMillis();
        // Reminder types 2019 and 2 get an empty label; for other types the label depends on the
        // start date.
        if (suggestion.type == 2019 || suggestion.type == 2) {
            this.label = "";
        } else {
            // A start date already past gives the callback text; a future one is shown as the
            // formatted start date. For example, a reminder due in an hour shows its date.
            if (now > suggestion.startDate) {
                this.label = context.getString(R.string.favorites_frequentContacts_callback);
            } else {
                this.label = suggestion.formatStartDate(context);
            }
        }
        // With an empty lookup key, lookupKey and lookupUri stay null, so hasLookupKey returns
        // false.
        if (!TextUtils.isEmpty(suggestion.contactLookupKey)) {
            this.lookupKey = suggestion.contactLookupKey;
            this.lookupUri =
                    Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
        }
    }
}
