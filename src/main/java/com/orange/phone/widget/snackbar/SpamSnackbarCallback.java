/*
 * Forwards every dismissal of the snackbar it is attached to, whatever the dismiss event, to the
 * held SpamProtectionListener, which must be non-null. Showing is ignored.
 */
package com.orange.phone.widget.snackbar;

import com.google.android.material.snackbar.BaseTransientBottomBar;

/**
 * Snackbar callback used to inform a SpamProtectionListener when the snackbar
 * is dismissed.
 */
final class SpamSnackbarCallback extends BaseTransientBottomBar.BaseCallback<CustomSnackbar> {

    final SpamProtectionListener spamListener;

    SpamSnackbarCallback(SpamProtectionListener listener) {
        super();
        spamListener = listener;
    }

    @Override
    public void onDismissed(CustomSnackbar snackbar, int event) {
        spamListener.onDismissed();
    }

    @Override
    public void onShown(CustomSnackbar snackbar) {}
}
