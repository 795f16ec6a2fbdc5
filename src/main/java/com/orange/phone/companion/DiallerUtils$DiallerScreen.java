/*
 * Lists the screens DiallerIntents.getScreen maps intent actions to, with UNKNOWN as fallback.
 */
package com.orange.phone.companion;

public enum DiallerUtils$DiallerScreen {
    IN_CALL_UI, IN_CALL_SHEET, SETTINGS, UNKNOWN
}
