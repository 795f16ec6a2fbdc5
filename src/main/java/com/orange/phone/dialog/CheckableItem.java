/*
 * Row model for ItemListAdapter's primary mode, holding a label, description, checked flag,
 * optional icon resource and detail text. Items sort by label ignoring case, and equality compares
 * all five fields by value.
 */
package com.orange.phone.dialog;

import android.text.TextUtils;

public class CheckableItem implements Comparable {

    public String label;
    public String description;
    public boolean checked;
    public int iconResId;
    public String detail;

    public CheckableItem(String label, String description, boolean checked) {
        this.label = label;
        this.description = description;
        this.checked = checked;
        // -1 marks "no icon"; ItemListAdapter hides the icon view for it.
        this.iconResId = -1;
        // An empty detail keeps the adapter's detail view hidden.
        this.detail = "";
    }

    public int compareLabels(CheckableItem o) {
        return label.compareToIgnoreCase(o.label);
    }

    @Override
    public int compareTo(Object other) {
        // other must be a CheckableItem, or the cast throws ClassCastException; both labels must
        // be non-null.
        return compareLabels((CheckableItem) other);
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        CheckableItem item = (CheckableItem) o;

        if (!TextUtils.equals(label, item.label)) return false;
        if (!TextUtils.equals(description, item.description)) return false;
        // Parses as (!checked) == item.checked, so it returns false exactly when the two flags
        // differ.
        if (!checked == item.checked) return false;
        if (iconResId != item.iconResId) return false;
        return TextUtils.equals(detail, item.detail);

    }

    @Override
    public int hashCode() {
        // label must be non-null here, while description and detail may be null.
        int result = label.hashCode();
        result = 31 * result + (description != null ? description.hashCode() : 0);
        result = 31 * result + (checked ? 1 : 0);
        result = 31 * result + iconResId;
        result = 31 * result + (detail != null ? detail.hashCode() : 0);
        return result;
    }
}
