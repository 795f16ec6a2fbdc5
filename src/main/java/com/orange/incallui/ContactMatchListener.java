/*
 * Forwards contact lookup results for one call to a CallNotifier, with the call and its primary
 * flag bound at construction. Loaded, updated and removed events are handled the same way. Each
 * one re-shows the notification only when the reported number equals the notifier's current
 * number. A result for a number the notifier has since moved away from is dropped.
 */
package com.orange.incallui;

import com.orange.phone.contact.ContactDisplayData;
import com.orange.phone.contact.ContactNumberListener;

class ContactMatchListener implements ContactNumberListener {

    final CallNotifier owner;
    final Call2 call;
    final boolean isPrimary;

    ContactMatchListener(CallNotifier a_owner, Call2 a_call, boolean a_isPrimary) {
        owner = a_owner;
        call = a_call;
        isPrimary = a_isPrimary;
    }

    @Override
    public void onNumberLoaded(String num, ContactDisplayData contactData) {
        // equals is called on num, so a null number from the lookup would throw here.
        if (num.equals(owner.number)) {
            owner.showNotificationForContact(contactData, call,
                    isPrimary);
        }
    }

    @Override
    public void onNumberUpdated(String num, ContactDisplayData contactData) {
        if (num.equals(owner.number)) {
            owner.showNotificationForContact(contactData, call,
                    isPrimary);
        }
    }

    @Override
    public void onNumberRemoved(String num, ContactDisplayData contactData) {
        if (num.equals(owner.number)) {
            owner.showNotificationForContact(contactData, call,
                    isPrimary);
        }
    }
}
