/*
 * Callback through which the overlay is told that a call ended.
 */
package com.orange.incallui.overlaymode.view;

public interface OverlayEventListener {
    void onCallEnded(boolean pArgumentHasChanged);
}
