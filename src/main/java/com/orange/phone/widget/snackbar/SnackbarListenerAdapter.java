/*
 * Bridges the Material content-view animation hooks to SnackbarListener: the animate-in hook
 * becomes onShown and the animate-out hook becomes onHidden. The event and extra arguments are
 * ignored, and nothing happens when no listener was given.
 */
package com.orange.phone.widget.snackbar;

import com.google.android.material.snackbar.ContentViewCallback;

/**
 * Callback adapter used to notify when a Snackbar is shown/dismissed.
 */
class SnackbarListenerAdapter implements ContentViewCallback {

    private SnackbarListener mListener;

    SnackbarListenerAdapter(SnackbarListener listener) {
        mListener = listener;
    }

    @Override
    public void animateContentIn(int event, int extra) {
        if (mListener != null) {
            mListener.onShown();
        }
    }

    @Override
    public void animateContentOut(int event, int extra) {
        if (mListener != null) {
            mListener.onHidden();
        }
    }
}
