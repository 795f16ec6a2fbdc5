/*
 * List entry carrying only a text label, with no number or spam status.
 */
package com.orange.phone.settings.block;

class LabelItem extends BlockedItem {

    private String label;

    LabelItem(String label) {
        super(null, null);
        this.label = label;
    }

    String getLabel() {
        return label;
    }
}
