/*
 * Callback that Dialog2's positive button uses to hand over the input field text.
 */
package com.orange.phone.dialog;

public interface TextEnteredListener {
    void onTextEntered(String text);
}
