/*
 * Checkable entry for the country picker dialog, pairing a display label with the region code that
 * the picker's result handler reads back.
 */
package com.orange.phone.settings.block;

import android.content.Context;

import com.orange.labs.dialler.R;
import com.orange.phone.dialog.CheckableItem;

public class BlockedCountryItem extends CheckableItem {

    private String countryCode;

    /**
     * The label combines the country name with its numeric calling code; isBlocked becomes the
     * entry's initial checked state.
     */
    BlockedCountryItem(Context context, String countryName, String countryCode, int code, boolean isBlocked) {
        super(context
                .getString( R.string.settingsCallBlocking_blockList_blockedCountry,
                countryName,
                Integer.toString(code)), "", isBlocked);
        this.countryCode = countryCode;
    }

    /**
     * Returns country code
     *
     * @return A string
     */
    public String getCountryCode() {
        return countryCode;
    }
}
