package com.orange.phone.contact;

public interface ContactNumberListener {

    /** Called once the information are loaded */
    void onNumberLoaded(final String phoneNumber, final ContactDisplayData contactDisplayData);

    /** Called when an information is updated. */
    void onNumberUpdated(String number, ContactDisplayData data);

    /**
     * Called when a number's data is dropped; the data object is passed in with it.
     */
    void onNumberRemoved(final String phoneNumber, final ContactDisplayData contactDisplayData);

}
