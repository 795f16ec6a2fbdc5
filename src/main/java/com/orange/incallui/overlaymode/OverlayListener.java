/*
 * Callbacks through which the overlay view reports back to the manager that owns it.
 */
package com.orange.incallui.overlaymode;

/**
 * Told when the call overlay hides and when it is dismissed.
 */
public interface OverlayListener {

    void onHidden();

    void onDismissed();
}
