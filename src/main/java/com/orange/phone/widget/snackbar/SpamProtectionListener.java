package com.orange.phone.widget.snackbar;

/**
 * Callback interface to communicate spam protection user selection.
 */
public interface SpamProtectionListener {

    /**
     * Callback called when the snackbar is dismissed.
     */
    void onDismissed();

    /**
     * Callback used to manage the selection of the "Settings" button.
     */
    void onSettingsRequested();
}
