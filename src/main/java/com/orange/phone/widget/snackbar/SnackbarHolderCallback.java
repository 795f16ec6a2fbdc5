package com.orange.phone.widget.snackbar;

import com.google.android.material.snackbar.BaseTransientBottomBar;

/**
 * Snackbar callback keeping track of the snackbar currently shown
 * by SnackbarManager.
 */
final class SnackbarHolderCallback extends BaseTransientBottomBar.BaseCallback<CustomSnackbar> {

    @Override
    public void onDismissed(CustomSnackbar snackbar, int event) {
        // This clears the static reference on every dismissal, so isShowing returns false
        // afterwards.
        SnackbarManager.currentSnackbar = null;
    }

    @Override
    public void onShown(CustomSnackbar snackbar) {
        SnackbarManager.currentSnackbar = snackbar;
    }

}
