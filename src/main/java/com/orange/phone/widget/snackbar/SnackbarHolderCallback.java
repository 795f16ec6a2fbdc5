package com.orange.phone.widget.snackbar;

import com.google.android.material.snackbar.m;

/**
 * Snackbar callback keeping track of the snackbar currently shown
 * by SnackbarManager.
 */
final class SnackbarHolderCallback extends m<CustomSnackbar> {

    @Override
    public void a(CustomSnackbar snackbar, int event) {
        // This clears the static reference on every dismissal, so isShowing returns false
        // afterwards.
        SnackbarManager.currentSnackbar = null;
    }

    @Override
    public void a(CustomSnackbar snackbar) {
        SnackbarManager.currentSnackbar = snackbar;
    }

}
