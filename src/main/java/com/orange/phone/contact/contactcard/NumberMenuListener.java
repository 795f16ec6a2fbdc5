package com.orange.phone.contact.contactcard;

import android.view.View;

/**
 * Receives taps on number cards, with the tapped number and its call details.
 */
interface NumberMenuListener {
    /**
     * Called when a card is clicked
     */
     void onCardClicked(String number, boolean isUnknown, long callTime, View view, ContactCardAdapter2 adapter, boolean isSip);
}
