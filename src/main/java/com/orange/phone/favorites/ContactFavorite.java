/*
 * Holds one phone row read from a contacts cursor. FavoritesCursors sets its package-private
 * fields directly after construction and later copies them into a merged cursor row. Identity
 * rests on the row id alone: equals and hashCode ignore every other field.
 */
package com.orange.phone.favorites;

/**
 * Describes a contact with it's information
 * extracted from the cursor
 */
public class ContactFavorite {
    long rowId;
    String displayName;
    int starred;
    String photoUri;
    String lookupKey;
    String phoneNumber;
    int type;
    String label;
    int isSuperPrimary;
    long contactId;
    int pinned;

    /**
     * The constructor ignores its argument, so every field keeps its default (0 or null) until the
     * reader assigns it.
     */
    public ContactFavorite(FavoritesCursors cursors) {
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof ContactFavorite)) return false;

        ContactFavorite that = (ContactFavorite) o;

        return rowId == that.rowId;
    }

    @Override
    public int hashCode() {
        // Folds the 64-bit rowId into 32 bits by XOR-ing its high and low halves, the same result
        // as Long.hashCode; for example, rowId 5 gives 5.
        return (int) (rowId ^ (rowId >>> 32));
    }

    @Override
    public String toString() {
        return "ContactFavorite{" +
                "displayName='" + displayName + '\'' +
                ", lookupKey='" + lookupKey + '\'' +
                ", phoneNumber='" + phoneNumber + '\'' +
                ", type=" + type +
                ", isSuperPrimary=" + isSuperPrimary +
                ", contactId=" + contactId +
                ", pinned=" + pinned +
                '}';
    }
}
