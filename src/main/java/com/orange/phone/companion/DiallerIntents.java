package com.orange.phone.companion;

import android.content.Intent;

/**
 * Provides a set of utility methods to work more easily with Dialer-related intents
 */
public class DiallerIntents {

    /**
     * @param intent must not be null
     * @return the screen as a {@link DiallerUtils$DiallerScreen} matching the intent's action
     * @throws IllegalArgumentException if the intent is null
     */
    public static final DiallerUtils$DiallerScreen getScreen(Intent intent) {
        // A null check is needed because the action comparisons below would dereference the
        // intent.
        if (intent == null) {
            throw new IllegalArgumentException("can't get anything from a null intent");
        }
        // The constant is the receiver of equals, so a null action falls through to UNKNOWN
        // instead of throwing.
        if ("com.orange.phone.companion.action.IN_CALL_UI".equals(intent.getAction())) {
            return DiallerUtils$DiallerScreen.IN_CALL_UI;
        }
        if ("com.orange.phone.companion.action.IN_CALL_SHEET".equals(intent.getAction())) {
            return DiallerUtils$DiallerScreen.IN_CALL_SHEET;
        }
        if ("com.orange.phone.companion.action.SETTINGS".equals(intent.getAction())) {
            return DiallerUtils$DiallerScreen.SETTINGS;
        }
        // Any other action, including none, gives UNKNOWN.
        return DiallerUtils$DiallerScreen.UNKNOWN;
    }

    /**
     * @param intent must not be null
     * @return the phone number, taken from the host of the intent's data
     * @throws IllegalArgumentException if the intent is null or has no data
     */
    public static final String getNumber(Intent intent) {
        // A null intent or one without data is rejected here.
        if (intent == null) {
            throw new IllegalArgumentException("can't get number from a null intent");
        }
        if (intent.getData() == null) {
            throw new IllegalArgumentException("can't get number from an intent without data");
        }
        return intent.getData().getHost();
    }

}
