/*
 * Wraps a plain label string as a call list item that reports the same string as both label and
 * number. An empty label gives item type 3 instead of 1.
 */
package com.orange.incallui.overlaymode.view;

import android.text.TextUtils;

import com.orange.incallui.Call2;

public class OverlayLabelItem extends Call2 {
    private final String label;

    OverlayLabelItem(String label) {
        super(3);
        this.label = label;
    }

    @Override
    public String getLabel() {
        return label;
    }

    /**
     * The label is the number the overlay looks up.
     */
    @Override
    public String getNumber() {
        return label;
    }

    @Override
    public int getItemType() {
        return TextUtils.isEmpty(label) ? 3 : 1;
    }
}
