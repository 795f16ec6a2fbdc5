/*
 * Runs after the close-button delay: it adds the close icon to the card and then marks the delay
 * as elapsed on the layout.
 */
package com.dorbevex.android.view;

import androidx.cardview.widget.CardView;

class InAppDelayRunnable implements Runnable {
    final InAppLayout layout;
    final CardView view;

    InAppDelayRunnable(InAppLayout inAppLayout, CardView view) {
        this.layout = inAppLayout;
        this.view = view;
    }

    @Override
    public void run() {
        CloseButtonHelper.addCloseButton(this.layout, this.view);
        this.layout.delayElapsed = true;
    }
}
