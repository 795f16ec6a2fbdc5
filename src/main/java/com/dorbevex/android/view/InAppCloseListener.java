/*
 * Close-button listener that forwards the click to the layout's campaign adapter.
 */
package com.dorbevex.android.view;

import android.app.Activity;
import android.view.View;

final class InAppCloseListener implements View.OnClickListener {

    final InAppLayout layout;

    InAppCloseListener(InAppLayout layout) {
        this.layout = layout;
    }

    @Override
    public void onClick(View v) {
        // Only a layout hosted in an Activity forwards the click; any other context makes the
        // click do nothing.
        if (this.layout.getContext() instanceof Activity) {
            this.layout.getCampaignAdapter().onClose();
        }
    }
}
