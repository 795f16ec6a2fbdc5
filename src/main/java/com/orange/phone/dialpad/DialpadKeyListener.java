/*
 * Limits the digits field to the characters a dialled number may contain; one shared instance
 * serves every field.
 */
package com.orange.phone.dialpad;

import android.text.method.DialerKeyListener;

/**
 * Key listener of the dialpad's digits field: it accepts the characters a phone number may hold
 * (digits, '*', '#', '+', pauses and waits), the only ones the keypad and its menu insert.
 */
class DialpadKeyListener extends DialerKeyListener {

    static final DialpadKeyListener INSTANCE = new DialpadKeyListener();

    /**
     * ',' and ';' are the dialler's pause and wait characters.
     */
    private static final char[] ACCEPTED = {
            '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', '*', '#', '+', ',', ';'
    };

    @Override
    protected char[] getAcceptedChars() {
        return ACCEPTED;
    }
}
