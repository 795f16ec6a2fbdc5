package com.orange.phone.widget.snackbar;

import com.google.android.material.snackbar.m;

/**
 * Snackbar callback used to inform a SpamProtectionListener when the snackbar
 * is dismissed.
 */
final class SpamSnackbarCallback extends m<CustomSnackbar> {

    final SpamProtectionListener spamListener;

    SpamSnackbarCallback(SpamProtectionListener listener) {
        super();
        spamListener = listener;
    }

    @Override
    public void a(CustomSnackbar snackbar, int event) {
        // This runs for every dismiss event, whether timeout, swipe, action or a manual dismissal.
        spamListener.onDismissed();
    }

    @Override
    public void a(CustomSnackbar snackbar) {}
}
