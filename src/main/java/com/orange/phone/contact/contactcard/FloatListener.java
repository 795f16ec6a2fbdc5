package com.orange.phone.contact.contactcard;

/**
 * Callback to communicate that the value of a float is changed
 */
interface FloatListener {
    /**
     * Called with the new value each time the float changes.
     */
    void onFloatChanged(float newValue);
}
