package com.orange.phone.widget.snackbar;

/**
 * Callback interface called when a Snackbar is shown or hidden.
 */
interface SnackbarListener {
    /**
     * Callback called when a Snackbar is shown.
     */
    void onShown();

    /**
     * Callback called when a Snackbar is hidden.
     */
    void onHidden();
}
