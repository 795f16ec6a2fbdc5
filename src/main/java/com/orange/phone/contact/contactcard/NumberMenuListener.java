package com.orange.phone.contact.contactcard;

import android.view.View;

/**
 * Receives long presses on number cards, with the pressed number and its default state.
 */
interface NumberMenuListener {
    /**
     * Called when a card is long pressed, to show the menu of the number
     */
     void showNumberMenu(String phoneNumber, boolean preferredNumber, long pid, View view, ContactCardAdapter2 adapter, boolean longLabel);
}
