/*
 * Relays contact lookup events to a CallScreenPresenter held through a weak reference, so a
 * pending lookup does not keep the presenter reachable. Events that arrive after the presenter is
 * collected are dropped. A loaded result goes to updateContactInfoFor, while updated and removed
 * results both go to updateContactForNumber with the allowUpdates flag fixed at construction.
 */
package com.orange.incallui;

import com.orange.phone.contact.ContactDisplayData;
import com.orange.phone.contact.ContactNumberListener;

import java.lang.ref.WeakReference;

public class WeakContactListener implements ContactNumberListener {

    private final WeakReference<CallScreenPresenter> listenerRef;
    private final boolean allowUpdates;

    WeakContactListener(CallScreenPresenter listener, boolean a_allowUpdates) {
        this.listenerRef = new WeakReference<>(listener);
        this.allowUpdates = a_allowUpdates;
    }

    @Override
    public void onNumberLoaded(String a_number, ContactDisplayData a_contactData) {
        CallScreenPresenter listener = this.listenerRef.get();
        if (listener != null) listener.updateContactInfoFor(a_number, a_contactData);
    }

    @Override
    public void onNumberUpdated(String a_number, ContactDisplayData a_contactData) {
        CallScreenPresenter listener = this.listenerRef.get();
        if (listener != null) listener.updateContactForNumber(a_number, a_contactData, allowUpdates);
    }

    @Override
    public void onNumberRemoved(String a_number, ContactDisplayData a_contactData) {
        CallScreenPresenter listener = this.listenerRef.get();
        if (listener != null) listener.updateContactForNumber(a_number, a_contactData, allowUpdates);
    }
}
