/*
 * Describes one search source: its id, label, optional subtitle and filter URI. It also holds the
 * cursor of its latest results and whether it is selected. The object owns that cursor: setting a
 * new one closes the old one.
 */
package com.orange.phone.list.search;

import android.database.Cursor;
import android.net.Uri;

class SearchDirectory {
    final long id;
    private final String label;
    private final String subtitle;
    private final Uri uri;

    /**
     * Null until setCursor is called, and null again after closeCursor.
     */
    private Cursor cursor;

    private boolean selected = false;

    public SearchDirectory(long id, String label, String subtitle, Uri uri) {
        this.id = id;
        this.label = label;
        this.subtitle = subtitle;
        this.uri = uri;
    }

    public Cursor getCursor() {
        return cursor;
    }

    public long getId() {
        return id;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public boolean isSelected() {
        return selected;
    }

    /**
     * Closes any held cursor and clears the reference; calling it twice is harmless.
     */
    void closeCursor() {
        if (null != cursor) {
            cursor.close();
        }
        cursor = null;
    }

    @Override
    public String toString() {
        // For example, label "Work" with no subtitle gives "Work"; with subtitle "x" it gives
        // "Work x".
        StringBuilder title = new StringBuilder();
        title.append(label);
        if (subtitle != null) {
            title.append(' ');
            title.append(subtitle);
        }
        return title.toString();
    }

    Uri getUri() {
        return uri;
    }

    void setCursor(Cursor cursor) {
        // The previous cursor is closed before it is replaced, even when the new one is null.
        closeCursor();
        this.cursor = cursor;
    }

    public void setSelected(boolean selected) {
        this.selected = selected;
    }
}
