package com.orange.phone.dialpad;

/**
 * Digits field of a dialpad, which the search can fill with its own query.
 */
public interface DialpadInput {
    /**
     * @param text the digits to show
     * @param silent true to change the field without running the text-change handling again
     */
    void setText(String text, boolean silent);
}
