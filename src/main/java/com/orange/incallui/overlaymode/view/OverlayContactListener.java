/*
 * Bridges asynchronous contact lookups to the overlay. Of the three callbacks, only
 * onNumberRemoved acts: it stores loaded contact data on the view and binds it, while the other
 * two do nothing.
 */
package com.orange.incallui.overlaymode.view;

import com.orange.phone.contact.ContactDisplayData;
import com.orange.phone.contact.ContactNumberListener;

class OverlayContactListener implements ContactNumberListener {

    final OverlayView overlayView;

    OverlayContactListener(OverlayView pView) {
        this.overlayView = pView;
    }

    @Override
    public void onNumberLoaded(String key, ContactDisplayData contactInfo) {
    }

    @Override
    public void onNumberUpdated(String key, ContactDisplayData contactInfo) {
    }

    @Override
    public void onNumberRemoved(String key, ContactDisplayData contactInfo) {

        // Partial results are dropped, so the view is only bound with loaded data.
        if (!contactInfo.isLoaded()) {
            // Fetching not finished yet
            return;
        }

        overlayView.contactInfo = contactInfo;

        overlayView.bindContactInfo(contactInfo);
    }
}
