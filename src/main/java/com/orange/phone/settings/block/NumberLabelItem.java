/*
 * List entry that pairs a number with a label. Two items are equal only when both labels are
 * non-null and match, whatever their numbers, and hashCode hashes the label alone.
 */
package com.orange.phone.settings.block;

import java.util.Objects;

public class NumberLabelItem extends BlockedItem {

    private String label;

    NumberLabelItem(String number, String label) {
        super(number, null);
        this.label = label;
    }

    String getLabel() {
        return label;
    }

    @Override
    public boolean equals(Object object) {
        if (!(object instanceof NumberLabelItem)) {
            return false;
        }
        NumberLabelItem other = (NumberLabelItem) object;
        // A null label on either side makes the items unequal.
        if (this.label == null || other.label == null) {
            return false;
        }
        return this.label.equals(other.getLabel());
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.label);
    }
}
